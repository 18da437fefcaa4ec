/*
 * Checks stateless SDK helpers against known inputs and expected outputs. They cover file digests,
 * URI-to-path resolution and external-storage detection, and octal permission strings. They also
 * cover MIME and extension lookups, string serialisation of collections, PBKDF2 keys, bit masks,
 * the fluent SQL where-clause builder, identity log tags and parcelling of navigation
 * restrictions. The temporary-folder rule supplies files deleted after each test, and Robolectric
 * supplies the application context and Environment.
 */
package com.zalrenex.maas360.android.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.Key;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValueHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void fileHashesPathsAndPermissions() throws Exception {
        File file = folder.newFile("abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The expected strings are lowercase hex digests of the three ASCII bytes written above;
        // md5 takes a path, while sha1 takes the File.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonFileUtils.md5(file.getPath()));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CommonFileUtils.sha1(file));

        assertEquals(file.getPath(), CommonFileUtils.getRealPathFromURI(app, Uri.fromFile(file)));
        // A file in the test's temporary folder counts as internal, while a path under
        // Environment's external storage directory counts as external.
        assertFalse(CommonFileUtils.isPathExternal(app, Uri.fromFile(file)));
        assertTrue(CommonFileUtils.isPathExternal(app, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "a"))));

        // Octal 775 gives owner and group rwx and others r-x, so others may read but not write.
        assertTrue(FilePermissionUtils.setFilePermissions("775", file.getPath()));
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file.toPath());
        assertTrue(permissions.contains(PosixFilePermission.OTHERS_READ));
        assertFalse(permissions.contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void mimeTypesAndExtensions() {
        // The expected values show a .pfile name resolving by its inner eml extension, and
        // p-prefixed extensions such as pmkv and pxlsm resolving like mkv and xlsm.
        assertEquals("message/rfc822", MimeTypeUtils.getMimeTypeForFileName("Mail.eml.pfile"));
        assertEquals("video/x-matroska", MimeTypeUtils.getMimeTypeForExtension("pmkv"));
        // A null extension falls back to the generic binary type.
        assertEquals("application/octet-stream", MimeTypeUtils.getMimeTypeForExtension(null));
        assertEquals("xlsm", MimeTypeUtils.getExtensionForFileName("budget.pxlsm"));
        assertEquals("mov", MimeTypeUtils.getExtensionFromMimeType("video/quicktime"));
        assertTrue(MimeTypeUtils.isAudioOrVideoData("audio/mpeg"));
        // Matching here accepts the extension in capitals.
        assertTrue(MimeTypeUtils.isViewerSupportedType("DOCX"));
        assertEquals("3gp", MimeTypeUtils.getCustomFileTypes("video/threegpp"));
    }

    @Test
    public void listsMapsAndSetsSurviveSerialisation() {
        List<String> list = Arrays.asList("b", "a", "b");
        // The list round trip must keep both order and the duplicate b.
        assertEquals(list, SerializationUtils.deserializeListFromString(SerializationUtils.serializeList(list)));
        Map<String, String> map = new HashMap<String, String>();
        map.put("host", "127.0.0.1");
        // The null value must come back as a key mapped to null, because HashMap equality compares
        // it.
        map.put("port", null);
        assertEquals(map, SerializationUtils.deserializeMapFromString(SerializationUtils.serializeMap(map)));
        Set<String> set = new HashSet<String>(list);
        assertEquals(set, SerializationUtils.deserializeSetFromString(SerializationUtils.serializeSet(set)));
    }

    @Test
    public void pbkdf2KeysHaveTheirLengthsAndRepeatFromTheSameInput() throws Exception {
        // Lengths are in bytes: 32 bits is 4 and 128 bits is 16; the no-argument 256-bit form must
        // differ per call, while the password-and-salt form must repeat.
        assertEquals(4, PBKDF2Util.generate32BitKey().length);
        assertEquals(16, PBKDF2Util.generate128BitKey().length);
        assertFalse(Arrays.equals(PBKDF2Util.generate256BitKey(), PBKDF2Util.generate256BitKey()));
        assertArrayEquals(PBKDF2Util.generate256BitKey("secret", "salt"), PBKDF2Util.generate256BitKey("secret", "salt"));
        // Derived from the password alone, so a second derivation must encode to the same bytes.
        Key key = PBKDF2Util.get256BitEncryptionKey("secret");
        assertEquals("AES", key.getAlgorithm());
        assertArrayEquals(key.getEncoded(), PBKDF2Util.get256BitEncryptionKey("secret").getEncoded());
    }

    @Test
    public void bitMasksWhereClausesTagsAndParcels() {
        // setBit ORs and toggleBit XORs: 0b001|0b100 is 0b101 and 0b101^0b100 is 0b001; removeBit
        // clears bit 40 of a long, leaving 1, and removeBits clears 0b1 and 0b10 from 0b1011,
        // leaving 0b1000.
        assertEquals(0b101, BitMaskUtils.setBit(0b001, 0b100));
        assertEquals(0b001, BitMaskUtils.toggleBit(0b101, 0b100));
        assertEquals(1L, BitMaskUtils.removeBit(1L << 40 | 1, 1L << 40));
        assertEquals(0b1000, BitMaskUtils.removeBits(0b1011, 0b1, 0b10));

        // Pins the exact spacing: none around operators, a space after IN, items joined by a comma
        // and a space, a space before the closing brace; in() takes already quoted values.
        assertEquals("(age>=18 AND name IN ('a', 'b') ) OR id!=7", new SQLWhereMaker().openBrace().with("age")
                .greaterThanEquals(18).and().with("name").in(Arrays.asList("'a'", "'b'")).closeBrace().or()
                .with("id").notEquals(7).make());
        Object tagged = new Object();
        // The tag is the simple class name, a hash sign and the identity hash code.
        assertEquals("Object#" + System.identityHashCode(tagged), LogTagUtils.getIdTag(tagged));

        Parcel parcel = Parcel.obtain();
        // Six flags in a mixed pattern, so swapping any two fields in the write or read order
        // would change the restored list.
        new DocsNavigationRestrictions(true, false, true, false, false, true).writeToParcel(parcel, 0);
        // Rewinding is required, or createFromParcel would start reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        DocsNavigationRestrictions restored = DocsNavigationRestrictions.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(true, false, true, false, false, true), Arrays.asList(restored.shouldShowFiles(),
                restored.shouldShowDirs(), restored.shouldShowSources(), restored.shouldShowSelectedFolder(),
                restored.shouldShowOnlySignedInSources(), restored.shouldShowOnlyWritableSources()));
        parcel.recycle();
    }
}
