/*
 * Trains 256 neurons, each holding three colour components, on sampled pixel triples so that they
 * spread over the colours present, then turns them into a 768-byte colormap. The constructor seeds
 * the network along the grey diagonal. buildColormap must run before findNearest, because it
 * trains the network, sorts it by the second component and fills netIndex. findNearest depends on
 * that order and index, and returns a neuron's pre-sort position, which is also its slot in the
 * colormap.
 */
package com.evvolix.j2me.funmms;

/**
 * Neural-network colour quantizer that reduces sampled pixels to a 256-entry colormap.
 */
final class ColorQuantizer {
   /**
    * Read as consecutive three-byte groups; pixelCount is the byte length, which is why
    * sampleCount divides by 3.
    */
   private byte[] pixels;
   private int pixelCount;
   private int sampleFactor;
   /**
    * Each row holds the three components (scaled by 16 while training), and after training [3]
    * holds the row's position before sorting.
    */
   private int[][] network;
   /**
    * Maps a second-component value 0..255 to the sorted network position where findNearest starts
    * searching.
    */
   private int[] netIndex = new int[256];
   private int[] bias = new int[256];
   private int[] freq = new int[256];
   /**
    * radPower[m] is the learning factor for a neighbour m rows from the winner, equal to alpha
    * times a falloff of at most 256.
    */
   private int[] radPower = new int[32];
   private int decayDivisor;

   public ColorQuantizer(byte[] pixels, int pixelCount, int sampleFactor) {
      this.pixels = pixels;
      this.pixelCount = pixelCount;
      this.sampleFactor = sampleFactor;
      this.network = new int[256][];

      for(int i = 0; i < 256; ++i) {
         this.network[i] = new int[4];
         int[] neuron = this.network[i];
         // (i << 12) / 256 is i * 16, so for example neuron 10 starts at 160 in every component,
         // the grey value 10 on the training scale.
         int shifted = i << 12;
         int base = shifted / 256;
         neuron[0] = base;
         neuron[1] = base;
         neuron[2] = base;
         this.freq[i] = 256;
         this.bias[i] = 0;
      }

   }

   public final int findNearest(int r, int g, int b) {
      // 1000 is above the largest possible three-component distance (765), so the first entry
      // examined always becomes the best, and after buildColormap the result is never -1.
      int bestDistance = 1000;
      int best = -1;
      int nearUp = this.netIndex[g];
      int nearDown = nearUp - 1;

      // search outwards from the index entry in both directions
      while(nearUp < 256 || nearDown >= 0) {
         if (nearUp < 256) {
            int[] n = this.network[nearUp];
            int gDiff = n[1] - g;
            // The network is sorted ascending by [1], so further up this gap only grows; once it
            // alone reaches the best distance, nothing above can win.
            if (gDiff >= bestDistance) {
               nearUp = 256;
            } else {
               ++nearUp;
               if (gDiff < 0) {
                  gDiff = -gDiff;
               }

               int rDiff = n[0] - r;
               if (rDiff < 0) {
                  rDiff = -rDiff;
               }

               int dist = gDiff + rDiff;
               if (dist < bestDistance) {
                  int bDiff = n[2] - b;
                  if (bDiff < 0) {
                     bDiff = -bDiff;
                  }

                  int fullDist = dist + bDiff;
                  if (fullDist < bestDistance) {
                     bestDistance = fullDist;
                     best = n[3];
                  }
               }
            }
         }

         if (nearDown >= 0) {
            int[] n = this.network[nearDown];
            int gDiff = g - n[1];
            if (gDiff >= bestDistance) {
               nearDown = -1;
            } else {
               --nearDown;
               if (gDiff < 0) {
                  gDiff = -gDiff;
               }

               int rDiff = n[0] - r;
               if (rDiff < 0) {
                  rDiff = -rDiff;
               }

               int dist = gDiff + rDiff;
               if (dist < bestDistance) {
                  int bDiff = n[2] - b;
                  if (bDiff < 0) {
                     bDiff = -bDiff;
                  }

                  int fullDist = dist + bDiff;
                  if (fullDist < bestDistance) {
                     bestDistance = fullDist;
                     best = n[3];
                  }
               }
            }
         }
      }

      // Returns the pre-sort index, so the colour's bytes start at three times this value in the
      // colormap.
      return best;
   }

   public final byte[] buildColormap() {
      if (this.pixelCount < 1509) {
         this.sampleFactor = 1;
      }

      // Example: sampleFactor 10 gives 30 + 9 / 3 = 33, so alpha shrinks by 1/33 at each decay.
      this.decayDivisor = 30 + (this.sampleFactor - 1) / 3;
      byte[] pixel = this.pixels;
      int pixelPos = 0;
      int pixelEnd = this.pixelCount;
      // Example: 30000 bytes with factor 10 gives 1000 samples, and sampleDiv 10 means decay after
      // every 10 samples.
      int sampleCount = this.pixelCount / (3 * this.sampleFactor);
      int sampleDiv = sampleCount / 100;
      int alpha = 1024;
      int radius = 32;
      int radiusPower = 2048;

      int k;
      int s;
      // With radius 32: k = 0 gives 256 * 1024 = 262144, and k = 31 gives (1024 - 961) * 256 /
      // 1024 = 15, times 1024 = 15360.
      for(k = 0; k < 32; ++k) {
         s = (radius * radius - k * k) * 256;
         int radPow = s / (radius * radius);
         this.radPower[k] = alpha * radPow;
      }

      // step through the pixels with a stride that avoids repeating patterns
      int step;
      // Each stride is three times the number tested (1497 = 3 * 499), so positions stay on group
      // starts; inputs under 1509 bytes visit every group.
      if (this.pixelCount < 1509) {
         step = 3;
      } else if (this.pixelCount % 499 != 0) {
         step = 1497;
      } else if (this.pixelCount % 491 != 0) {
         step = 1473;
      } else if (this.pixelCount % 487 != 0) {
         step = 1461;
      } else {
         step = 1509;
      }

      k = 0;

      while(k < sampleCount) {
         // Shifting by 4 puts samples on the same 0..4080 scale as the neurons.
         s = (pixel[pixelPos] & 255) << 4;
         int r = (pixel[pixelPos + 1] & 255) << 4;
         int g = (pixel[pixelPos + 2] & 255) << 4;
         int bestDistance = Integer.MAX_VALUE;
         int bestBiasDistance = Integer.MAX_VALUE;
         int best = -1;
         int bestBiasPosition = -1;

         for(int i = 0; i < 256; ++i) {
            int[] n = this.network[i];
            int dist = n[0] - s;
            if (dist < 0) {
               dist = -dist;
            }

            int diff = n[1] - r;
            if (diff < 0) {
               diff = -diff;
            }

            dist += diff;
            diff = n[2] - g;
            if (diff < 0) {
               diff = -diff;
            }

            dist += diff;
            if (dist < bestDistance) {
               bestDistance = dist;
               best = i;
            }

            // Subtracting the scaled bias lets a neuron other than the nearest win the update.
            diff = dist - (this.bias[i] >> 12);
            if (diff < bestBiasDistance) {
               bestBiasDistance = diff;
               bestBiasPosition = i;
            }

            // A share of freq moves into bias each sample; with the starting freq of 256 the share
            // is 0.
            int betaFreq = this.freq[i] >> 10;
            this.freq[i] -= betaFreq;
            this.bias[i] += betaFreq << 10;
         }

         // The nearest neuron gains frequency and loses bias, which makes it less likely to win
         // the biased choice next time.
         this.freq[best] += 64;
         this.bias[best] -= 65536;
         int[] n = this.network[bestBiasPosition];
         // alpha / 1024 is the learning rate; at the starting 1024 the winner moves fully onto the
         // sample.
         n[0] -= alpha * (n[0] - s) / 1024;
         n[1] -= alpha * (n[1] - r) / 1024;
         n[2] -= alpha * (n[2] - g) / 1024;
         if (radius != 0) {
            // move the neighbouring neurons towards the sample as well
            int lo = bestBiasPosition - radius;
            if (lo < -1) {
               lo = -1;
            }

            int hi = bestBiasPosition + radius;
            if (hi > 256) {
               hi = 256;
            }

            int up = bestBiasPosition + 1;
            int down = bestBiasPosition - 1;
            int m = 1;

            while(up < hi || down > lo) {
               int factor = this.radPower[m++];
               if (up < hi) {
                  int[] p = this.network[up++];

                  try {
                     // 262144 is 1024 * 256, which removes both the alpha scale and the falloff
                     // scale from factor.
                     p[0] -= factor * (p[0] - s) / 262144;
                     p[1] -= factor * (p[1] - r) / 262144;
                     p[2] -= factor * (p[2] - g) / 262144;
                  } catch (Exception e) {
                  }
               }

               if (down > lo) {
                  int[] p = this.network[down--];

                  try {
                     p[0] -= factor * (p[0] - s) / 262144;
                     p[1] -= factor * (p[1] - r) / 262144;
                     p[2] -= factor * (p[2] - g) / 262144;
                  } catch (Exception e) {
                  }
               }
            }
         }

         pixelPos += step;
         if (pixelPos >= pixelEnd) {
            pixelPos -= this.pixelCount;
         }

         ++k;
         // Fewer than 100 samples give 0 here; forcing 1 decays after every sample and avoids a
         // modulo by zero.
         if (sampleDiv == 0) {
            sampleDiv = 1;
         }

         if (k % sampleDiv == 0) {
            alpha -= alpha / this.decayDivisor;
            radiusPower -= radiusPower / 30;
            // Example: 2048 >> 6 is 32; after one decay 2048 - 68 = 1980 gives 30. A radius of 1
            // or less becomes 0, which stops neighbour updates.
            radius = radiusPower >> 6;
            if (radius <= 1) {
               radius = 0;
            }

            for(int i = 0; i < radius; ++i) {
               int span = (radius * radius - i * i) * 256;
               int factor = span / (radius * radius);
               this.radPower[i] = alpha * factor;
            }
         }
      }

      for(k = 0; k < 256; ++k) {
         // Returns the components to 0..255 and records each row's pre-sort position in [3].
         this.network[k][0] >>= 4;
         this.network[k][1] >>= 4;
         this.network[k][2] >>= 4;
         this.network[k][3] = k;
      }

      // sort the network by the second component and build the lookup index
      int previousCol = 0;
      int startPos = 0;

      // Selection sort ascending by [1]; it swaps row contents, not row arrays.
      for(int i = 0; i < 256; ++i) {
         int[] p = this.network[i];
         int smallPos = i;
         int smallVal = p[1];

         for(int m = i + 1; m < 256; ++m) {
            int[] q = this.network[m];
            if (q[1] < smallVal) {
               smallPos = m;
               smallVal = q[1];
            }
         }

         int[] q = this.network[smallPos];
         if (i != smallPos) {
            int tmp = q[0];
            q[0] = p[0];
            p[0] = tmp;
            tmp = q[1];
            q[1] = p[1];
            p[1] = tmp;
            tmp = q[2];
            q[2] = p[2];
            p[2] = tmp;
            tmp = q[3];
            q[3] = p[3];
            p[3] = tmp;
         }

         if (smallVal != previousCol) {
            // (startPos + i) >> 1 is the middle of the run sharing previousCol. Example: value 5
            // at rows 3..6 and 8 at row 7 give netIndex[5] = 5, and netIndex[6] and netIndex[7] =
            // 7.
            this.netIndex[previousCol] = startPos + i >> 1;

            for(int j = previousCol + 1; j < smallVal; ++j) {
               this.netIndex[j] = i;
            }

            previousCol = smallVal;
            startPos = i;
         }
      }

      // The last run ends at row 255, and any higher values start the search there.
      this.netIndex[previousCol] = startPos + 255 >> 1;

      for(k = previousCol + 1; k < 256; ++k) {
         this.netIndex[k] = 255;
      }

      // indices maps a pre-sort position to its sorted row.
      int[] indices = new int[256];

      for(k = 0; k < 256; ++k) {
         indices[this.network[k][3]] = k;
      }

      byte[] colormap = new byte[768];
      s = 0;

      // Writing in pre-sort order makes colormap slot k hold neuron k, matching what findNearest
      // returns.
      for(k = 0; k < 256; ++k) {
         int i = indices[k];
         colormap[s++] = (byte)this.network[i][0];
         colormap[s++] = (byte)this.network[i][1];
         colormap[s++] = (byte)this.network[i][2];
      }

      return colormap;
   }
}
