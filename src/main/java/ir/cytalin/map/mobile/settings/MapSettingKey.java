/*
 * Names the map settings, such as last zoom, bounding-box edges and tile source.
 */
package ir.cytalin.map.mobile.settings;

public enum MapSettingKey {
  LastBoundBox,
  LastZoom,
  LonWest,
  LonEast,
  LatSouth,
  LatNorth,
  LastTileSourceName,
  TypeMape,
  DefaultCityLayerKey
}
