// Stand-in for the Adjust SDK (not the real one): log levels; the stand-in logs everything.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
