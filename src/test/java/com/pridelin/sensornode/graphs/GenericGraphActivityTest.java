/*
 * Tests the generic graph screen, opened through the graph menu's buttons so it gets the extras
 * the menu sets. The toggle starts sampling, which appends one point per axis graph. The helpers
 * read a graph's first series back as a list and poll until enough points exist. Stopping must
 * freeze the series, and starting again must clear it. The noise graph is fed by the Microphone
 * shadow's fixed amplitude.
 */
package com.pridelin.sensornode.graphs;

import static com.pridelin.sensornode.Host.click;
import static com.pridelin.sensornode.Host.addSensor;
import static com.pridelin.sensornode.Host.idle;
import static com.pridelin.sensornode.Host.send;
import static com.pridelin.sensornode.Host.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.BaseSeries;
import com.jjoe64.graphview.series.DataPoint;
import com.pridelin.sensornode.Host;
import com.pridelin.sensornode.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Live graphs opened from the graph menu, sampled by their own thread while the toggle is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Microphone.class)
public class GenericGraphActivityTest {

    /**
     * Builds a fresh menu on every call and checks that the button starts GenericGraphActivity.
     */
    private static GenericGraphActivity openGraph(int button) {
        GraphSelectionActivity menu = Robolectric.buildActivity(GraphSelectionActivity.class).setup().get();
        return open(GenericGraphActivity.class, click(menu, button));
    }

    @SuppressWarnings("unchecked")
    private static List<DataPoint> points(GenericGraphActivity graph, int id) {
        BaseSeries<DataPoint> series = (BaseSeries<DataPoint>) ((GraphView) graph.findViewById(id)).getSeries().get(0);
        List<DataPoint> points = new ArrayList<>();
        if (!series.isEmpty()) {
            Iterator<DataPoint> values = series.getValues(series.getLowestValueX(), series.getHighestValueX());
            values.forEachRemaining(points::add);
        }
        return points;
    }

    /** Lets the sampling thread add at least n points to the first graph. */
    private static void waitForPoints(GenericGraphActivity graph, int n) throws InterruptedException {
        // At most 100 rounds of 20 ms, idling the main looper each round so work the sampler posts
        // there can run.
        for (int i = 0; i < 100 && points(graph, R.id.graph1).size() < n; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Throws if the graph has no points, as index -1 is out of range.
     */
    private static double lastY(GenericGraphActivity graph, int id) {
        List<DataPoint> points = points(graph, id);
        return points.get(points.size() - 1).getY();
    }

    @Test
    public void sensorGraphPlotsEachAxisWhileOn() throws InterruptedException {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        GenericGraphActivity graph = openGraph(R.id.bAccelerometerGraph);

        graph.findViewById(R.id.tbGraphStartStop).performClick();
        assertTrue(Host.sensors().hasListener(graph, accelerometer));
        send(accelerometer, 1.23456f, -2f, 9.80665f);
        waitForPoints(graph, 3);
        // Plotted values are rounded to three decimals, so 1.23456 is exactly 1.235 and a delta of
        // 0 holds.
        assertEquals(1.235, lastY(graph, R.id.graph1), 0);
        assertEquals(-2.0, lastY(graph, R.id.graph2), 0);
        assertEquals(9.807, lastY(graph, R.id.graph3), 0);
        List<DataPoint> points = points(graph, R.id.graph1);
        // Later points have larger x, so x grows with sampling time.
        assertTrue(points.get(0).getX() < points.get(points.size() - 1).getX());

        graph.findViewById(R.id.tbGraphStartStop).performClick();
        assertFalse(Host.sensors().hasListener(graph));
        // Two counts 200 ms apart must match once stopped, so no points are added after the toggle
        // goes off.
        Thread.sleep(200);
        idle();
        int stopped = points(graph, R.id.graph1).size();
        Thread.sleep(200);
        idle();
        assertEquals(stopped, points(graph, R.id.graph1).size());

        graph.findViewById(R.id.tbGraphStartStop).performClick();
        // Starting again clears the old points before any new sample arrives.
        assertTrue(points(graph, R.id.graph1).isEmpty());
        graph.findViewById(R.id.tbGraphStartStop).performClick();

        GenericGraphActivity lightGraph = openGraph(R.id.bLightIntensityGraph);
        lightGraph.findViewById(R.id.tbGraphStartStop).performClick();
        send(light, 321.5f);
        waitForPoints(lightGraph, 1);
        assertEquals(321.5, lastY(lightGraph, R.id.graph1), 0);
        // Light sends one value, so the second graph plots 0.
        assertEquals(0, lastY(lightGraph, R.id.graph2), 0);
        lightGraph.findViewById(R.id.tbGraphStartStop).performClick();
    }

    @Test
    public void noiseGraphPlotsTheMicrophoneLevel() throws InterruptedException {
        GenericGraphActivity graph = openGraph(R.id.bNoiseLevelGraph);
        graph.findViewById(R.id.tbGraphStartStop).performClick();
        waitForPoints(graph, 1);
        // A tolerance is used because both sides are computed as doubles from the same 1400
        // amplitude.
        assertEquals(Host.Microphone.LEVEL, lastY(graph, R.id.graph1), 1e-9);
        graph.findViewById(R.id.tbGraphStartStop).performClick();
    }
}
