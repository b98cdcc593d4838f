/*
 * Declares a byte source that reads into an okio Buffer, with a Timeout and close.
 */
package f;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
  long read(Buffer buffer, long byteCount) throws IOException;

  Timeout timeout();

  @Override
  void close() throws IOException;
}
