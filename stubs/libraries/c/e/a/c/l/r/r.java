// Stand-in for the Maps SDK's polyline options (an obfuscated model type, kept under its short name by
// maps.internal.GoogleMapDelegate): what GoogleMapDelegate is asked to draw; only passed to the map here.
package c.e.a.c.l.r;

public final class r {
}
