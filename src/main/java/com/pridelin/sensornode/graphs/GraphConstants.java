/*
 * Intent extra keys written by GraphSelectionActivity when launching and read back by
 * GenericGraphActivity.
 */
package com.pridelin.sensornode.graphs;

public class GraphConstants {
    public final static String SENSOR_TYPE = "SensorType";
    public final static String GRAPH_TITLE_1 = "GraphTitle";
    public final static String GRAPH_TITLE_2 = "GraphTitle2";
    public final static String GRAPH_TITLE_3 = "GraphTitle3";
}
