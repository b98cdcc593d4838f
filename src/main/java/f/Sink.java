/*
 * Declares a byte sink that takes a count of bytes from an okio Buffer, with flush, close and a
 * Timeout.
 */
package f;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
  void write(Buffer buffer, long count) throws IOException;

  @Override
  void flush() throws IOException;

  Timeout timeout();

  @Override
  void close() throws IOException;
}
