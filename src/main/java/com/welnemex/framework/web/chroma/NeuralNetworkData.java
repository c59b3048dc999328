package com.welnemex.framework.web.chroma;

import android.support.annotation.Nullable;

import com.welnemex.framework.node.reading.ColorConverter;

import java.util.List;
import java.util.Map;

/**
 * A feed-forward network that corrects a Chroma Lab reading, one network per observer name
 * ("TWO_DEGREE", "TEN_DEGREE"); the TWO_DEGREE one serves an observer that has none. Input and output are Lab scaled to 0..1: L / 100 and
 * (a + 128) / 256, (b + 128) / 256.
 */
public class NeuralNetworkData {

    /**
     * Keys are Observer.name() values.
     */
    private Map<String, List<Layer>> networks;

    public static class Layer {
        /**
         * One row per output neuron, one column per input.
         */
        private double[][] weights;
        private double[] biases;
        /**
         * "sigmoid", "tanh", "relu"; anything else is linear.
         */
        private String activation;

        double[] apply(double[] input) {
            // Outputs equal the rows of weights; each row needs at least input.length columns, and
            // biases needs one entry per row.
            double[] out = new double[weights.length];
            for (int i = 0; i < weights.length; i++) {
                double sum = biases[i];
                for (int j = 0; j < input.length; j++) {
                    sum += weights[i][j] * input[j];
                }
                out[i] = activate(sum);
            }
            return out;
        }

        private double activate(double v) {
            if ("sigmoid".equals(activation)) {
                // Sigmoid keeps outputs in 0..1, the scaled range; a linear layer can go outside
                // it.
                return 1 / (1 + Math.exp(-v));
            } else if ("tanh".equals(activation)) {
                return Math.tanh(v);
            } else if ("relu".equals(activation)) {
                return Math.max(0, v);
            }
            return v;
        }
    }

    /**
     * @param scaledLab Lab scaled to 0..1
     * @return the corrected Lab in natural units, or null when the data holds no network
     */
    @Nullable
    public double[] predict(double[] scaledLab, ColorConverter.Observer observer) {
        if (networks == null) {
            return null;
        }
        List<Layer> layers = networks.get(observer.name());
        if (layers == null) {
            // An observer with no network of its own uses the two degree one.
            layers = networks.get(ColorConverter.Observer.TWO_DEGREE.name());
        }
        if (layers == null) {
            return null;
        }
        // The first layer takes the 3 scaled values, and the last layer must give at least 3.
        double[] values = scaledLab;
        for (Layer layer : layers) {
            values = layer.apply(values);
        }
        // Undoes the scaling; 0.5, 0.5, 0.5 gives L 50, a 0, b 0.
        return new double[]{values[0] * 100, values[1] * 256 - 128, values[2] * 256 - 128};
    }
}
