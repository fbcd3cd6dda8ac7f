/*
 * STAND-IN for the patcher's native xdelta3 library (libxdelta3patcher.so), which the download
 * service loads when it starts. It holds nothing: the decoding itself is done in Java by
 * com.callalin.pub.bar.jni.NXPatcherXDelta3Patch with the VCDIFF decoder of vcdiff-core.
 */
