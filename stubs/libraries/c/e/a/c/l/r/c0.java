// Stand-in for the Maps SDK's street view panorama location (an obfuscated model type, kept under its short name by
// maps.internal.StreetViewPanoramaDelegate): where a panorama stands; only handed back by the panorama here.
package c.e.a.c.l.r;

public final class c0 {
}
