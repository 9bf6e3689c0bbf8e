// Stand-in for the Maps SDK's street view source (an obfuscated model type, kept under its short name by
// maps.internal.StreetViewPanoramaDelegate): which panoramas a position may pick; only passed to the panorama here.
package c.e.a.c.l.r;

public final class e0 {
}
