/*
 * Swaps System.out and System.err for in-memory streams when constructed and puts the saved
 * streams back on close, so tests use it in try-with-resources.
 */
package com.torvelix.api;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures stdout and stderr until closed.
 */
final class Output implements AutoCloseable {

  private final PrintStream oldOut = System.out;
  private final PrintStream oldErr = System.err;
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();

  Output() {
    // Autoflush pushes each println into the buffer at once.
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
  }

  String out() {
    return out.toString();
  }

  String err() {
    return err.toString();
  }

  @Override
  public void close() {
    System.setOut(oldOut);
    System.setErr(oldErr);
  }
}
