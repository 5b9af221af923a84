package com.brarimex.nbgy.xml;

/**
 * Builds one NewsDefault per News element; Content holds the hot station names joined by ",".
 */
public class GetHotStationHandler extends GetNewsHandler {
}
