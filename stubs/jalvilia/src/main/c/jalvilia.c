/*
 * Stand-in for the native library of the jalvilia engine binding, which cannot be had.
 * It is only the smallest shared library, so that ADTREEPlugin.start can load it
 * (System.loadLibrary("jalvilia")); the stand-in itself is plain Java.
 * Build: gcc -shared -fPIC -o libjalvilia.so jalvilia.c
 */
int jalvilia_stand_in;
