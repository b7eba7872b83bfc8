/*
 * Guesses a file's extension by comparing its first twelve bytes against fixed signatures in order
 * and returning the first match.
 */
package app.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Finds a file's type from its first bytes. */
public final class FileUtils {

    /** The extension for the file's signature; "bin" when the signature is not known. */
    public static String detectExtension(File file) throws IOException {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            // A single read may fill fewer than twelve bytes and the rest stay zero, so an empty
            // file matches nothing and gives bin, while a two-byte file holding BM still gives
            // bmp.
            in.read(head);
        }
        if (startsWith(head, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)) {
            return "png";
        }
        if (startsWith(head, 0xFF, 0xD8, 0xFF)) {
            return "jpg";
        }
        if (startsWith(head, 'G', 'I', 'F', '8')) {
            return "gif";
        }
        // WebP uses the RIFF container, so bytes 8 to 11 must also spell WEBP.
        if (startsWith(head, 'R', 'I', 'F', 'F') && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "webp";
        }
        if (startsWith(head, 'B', 'M')) {
            return "bmp";
        }
        if (startsWith(head, '%', 'P', 'D', 'F')) {
            return "pdf";
        }
        if (startsWith(head, 'P', 'K', 0x03, 0x04) || startsWith(head, 'P', 'K', 0x05, 0x06)) {
            return "zip";
        }
        if (startsWith(head, 'R', 'a', 'r', '!', 0x1A, 0x07)) {
            return "rar";
        }
        if (startsWith(head, '7', 'z', 0xBC, 0xAF, 0x27, 0x1C)) {
            return "7z";
        }
        if (startsWith(head, 0x1F, 0x8B)) {
            return "gz";
        }
        return "bin";
    }

    private static boolean startsWith(byte[] head, int... signature) {
        for (int i = 0; i < signature.length; i++) {
            // Masking turns the signed byte into a value from 0 to 255, so the byte -119 compares
            // equal to 0x89.
            if ((head[i] & 0xFF) != signature[i]) {
                return false;
            }
        }
        return true;
    }
}
