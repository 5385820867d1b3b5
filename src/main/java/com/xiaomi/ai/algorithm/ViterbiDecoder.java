/*
 * Finds the highest-scoring tag sequence for a run of positions using Viterbi dynamic programming.
 * The constructor stores a tagsNum by tagsNum transition table indexed by current tag then next
 * tag; decode walks the positions forward, keeping for each tag its best score and the previous
 * tag that produced it, then backtracks from the best final tag. Scores are added when logged is
 * true (log space) and multiplied otherwise.
 */
package com.xiaomi.ai.algorithm;

import java.lang.reflect.Array;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViterbiDecoder {
    private static Logger LOGGER= LoggerFactory.getLogger(ViterbiDecoder.class);
    private int tagsNum;
    /**
     * Stays null when the constructor's checks fail, which makes every decode call return null.
     */
    private double[][] transition;

    //transitionMatrix: [cur_tag, next_tag]
    public ViterbiDecoder(int tagsNum, double transitionMatrix[][]) {
        // transitionMatrix needs at least tagsNum rows here, and decode needs at least tagsNum
        // columns in each row.
        if (tagsNum > 0 && transitionMatrix != null && transitionMatrix.length > 0 && transitionMatrix[0].length > 0) {
            this.tagsNum = tagsNum;

            this.transition = (double[][]) Array.newInstance(double.class, this.tagsNum, this.tagsNum);
            int i;
            for (i = 0; i < this.tagsNum; i++) {
                // Each row of the caller's matrix is stored by reference, replacing the freshly
                // allocated row, so later changes to the caller's rows change decoding.
                this.transition[i] = transitionMatrix[i];
            }
            LOGGER.info("ViterbiDecoder-initialized finish.");
        }
    }

    /**
     * potentials is indexed by position then tag, and every row must hold at least tagsNum values.
     */
    public int[] decode(double potentials[][], boolean logged, String requestId) {
        if (transition == null || potentials == null || potentials.length <= 0) {
            LOGGER.error("ViterbiDecoder requestId: {}, decode failed: transition or potentials is null", requestId);
            return null;
        }

        int seqLength = potentials.length;
        int i, j, k, maxLoc = 0;
        double tmpScore = 0, maxVal = Double.NEGATIVE_INFINITY;
        double[][] scores = new double[seqLength][this.tagsNum];
        int[][] backLabels = new int[seqLength][this.tagsNum];

        //init admissible space
        for (i = 0; i < this.tagsNum; i++) {
            scores[0][i] = potentials[0][i];
            // -1 marks the start; backtracking stops at index 1, so it is never read.
            backLabels[0][i] = -1;
        }

        for (i = 1; i < seqLength; i++) {
            for (j = 0; j < this.tagsNum; j++) {
                maxLoc = 0;
                maxVal = Double.NEGATIVE_INFINITY;
                for (k = 0; k < this.tagsNum; k++) {
                    if (logged) {
                        tmpScore = scores[i - 1][k] + transition[k][j] + potentials[i][j];
                    } else {
                        tmpScore = scores[i - 1][k] * transition[k][j] * potentials[i][j];
                    }

                    // The strict comparison keeps the lowest k on ties. For example, with logged
                    // scores [0,1], transition [[0,-1],[-1,0]] and potentials [2,0] at position 1,
                    // tag 0 gets 2 from both k, so k=0 is kept, and tag 1 gets 1 from k=1.
                    if (tmpScore > maxVal) {
                        maxLoc = k;
                        maxVal = tmpScore;
                    }
                }

                scores[i][j] = maxVal;
                backLabels[i][j] = maxLoc;
            }
        }

        maxVal = Double.NEGATIVE_INFINITY;
        maxLoc = 0;
        // Picks the best final tag; in the example, scores [2,1] give tag 0.
        for (i = 0; i < this.tagsNum; i++) {
            if (scores[seqLength - 1][i] > maxVal) {
                maxVal = scores[seqLength - 1][i];
                maxLoc = i;
            }
        }

        LOGGER.info("ViterbiDecoder decode requestId: {}, maximum probability/likelihood: {}", requestId, maxVal);

        int[] decodeResult = new int[seqLength];
        decodeResult[seqLength - 1] = maxLoc;
        // Follows the stored predecessors backwards; in the example backLabels[1][0]=0 gives the
        // result [0,0].
        for (i = seqLength - 1; i >= 1; i--) {
            decodeResult[i - 1] = backLabels[i][decodeResult[i]];
        }

        return decodeResult;
    }
}
