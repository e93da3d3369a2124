package solnotra.zpe.zen;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * One end of a ZEN connection. Each message is sent as its length then its bytes; with a key, every
 * message is encrypted with AES/GCM under a key made from it, so only an end with the same key can
 * read it.
 */
final class ZENChannel implements Closeable {

  /**
   * Both ends use this fixed salt, so the same password gives the same key at each end.
   */
  private static final byte[] SALT = "ZENServer".getBytes(StandardCharsets.UTF_8);
  private static final SecureRandom RANDOM = new SecureRandom();

  private final Socket socket;
  private final DataInputStream in;
  private final DataOutputStream out;
  private final SecretKey key;

  /**
   * @param password the key both ends share, or null for plain text
   */
  ZENChannel(Socket socket, String password) throws IOException, GeneralSecurityException {
    this.socket = socket;
    this.in = new DataInputStream(socket.getInputStream());
    this.out = new DataOutputStream(socket.getOutputStream());
    if (password == null) {
      this.key = null;
    } else {
      // 65536 PBKDF2 rounds giving 256 bits, so AES-256. Both ends must use the same counts.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), SALT, 65536, 256);
      this.key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded(), "AES");
    }
  }

  void send(String message) throws IOException, GeneralSecurityException {
    byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
    if (key != null) {
      // The random nonce goes in front of the encrypted text.
      byte[] nonce = new byte[12];
      RANDOM.nextBytes(nonce);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, nonce));
      byte[] encrypted = cipher.doFinal(bytes);
      // The layout is 12 nonce bytes, then the ciphertext with its 16-byte tag, so a 5-byte
      // message is sent as 33 bytes.
      bytes = new byte[nonce.length + encrypted.length];
      System.arraycopy(nonce, 0, bytes, 0, nonce.length);
      System.arraycopy(encrypted, 0, bytes, nonce.length, encrypted.length);
    }
    // The length goes first as a 4-byte big-endian int and counts the nonce and tag too.
    out.writeInt(bytes.length);
    out.write(bytes);
    out.flush();
  }

  /**
   * @return the next message, or null when the other end has closed the connection
   * @throws GeneralSecurityException when the message was not encrypted with this key
   */
  String receive() throws IOException, GeneralSecurityException {
    byte[] bytes;
    try {
      bytes = new byte[in.readInt()];
      in.readFully(bytes);
    } catch (EOFException e) {
      return null;
    }
    if (key != null) {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // The nonce is read from the first 12 bytes. A wrong key or altered bytes fail the tag check
      // with AEADBadTagException, a GeneralSecurityException.
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, bytes, 0, 12));
      bytes = cipher.doFinal(bytes, 12, bytes.length - 12);
    }
    return new String(bytes, StandardCharsets.UTF_8);
  }

  @Override
  public void close() throws IOException {
    socket.close();
  }
}
