package unnamed;

import java.io.IOException;

/**
 * I/O error for text store content that does not follow the codec's format.
 */
public class CodecFormatException extends IOException {

  public CodecFormatException(String message) {
    super(message);
  }

  public CodecFormatException(String message, Throwable cause) {
    super(message, cause);
  }
}
