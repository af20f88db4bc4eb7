/*
 * Checks, through Jython, that the swfmaker3 module's Maker writes SWF files with a
 * variable-setting DoAction tag placed straight after the header and the frame tags copied
 * unchanged behind it. Each test loads the module into a fresh PyStringMap and builds a Maker over
 * a file in a temporary folder. It calls the Maker's Python methods by name with Py values, then
 * reads the written bytes back and parses the tag with readDoAction. PySystemState has to be
 * initialized once before any module is loaded.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.python.core.Py;
import org.python.core.PyDictionary;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;

public class SwfMaker3Test {
    // what a Java host of Jython does first; the program's own main does it in Py.runMain
    @BeforeClass
    public static void startJython() {
        PySystemState.initialize();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // FWS, version 6, length, a 1-byte RECT, frame rate 12, 2 frames; then the frames' tags
    static final byte[] HEADER = {'F', 'W', 'S', 6, 19, 0, 0, 0, 0, 0, 12, 2, 0};
    static final byte[] FRAME1 = {0x40, 0};
    static final byte[] FRAME2 = {0x40, 0, 0, 0};

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /**
     * ISO-8859-1 maps each byte 0 to 255 to the char of the same value, so the PyString carries
     * the raw bytes unchanged.
     */
    static PyString bytes(byte[] b) throws Exception {
        return new PyString(new String(b, "ISO-8859-1"));
    }

    /**
     * Little-endian, so the bytes 19, 0, 0, 0 give 19; a top byte of 0x80 or more would come out
     * negative.
     */
    static int u32(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    PyObject maker(File base) {
        PyObject dict = new PyStringMap();
        // moduleDictInit fills the map with the module's globals, and Maker is looked up from
        // there.
        swfmaker3.moduleDictInit(dict);
        return dict.__finditem__("Maker").__call__(new PyString(base.getPath()));
    }

    /**
     * Arguments alternate name and value; an odd count throws at pairs[i + 1].
     */
    static PyObject vars(String... pairs) {
        PyObject vars = new PyDictionary();
        for (int i = 0; i < pairs.length; i += 2)
            vars.__setitem__(pairs[i], new PyString(pairs[i + 1]));
        return vars;
    }

    // reads a DoAction tag (long form) at `at`: per variable ActionPush name, ActionPush value,
    // ActionSetVariable; returns where it ends
    static int readDoAction(byte[] out, int at, Map<String, String> vars) throws Exception {
        assertEquals(0x3f, out[at]);
        assertEquals(0x03, out[at + 1]);
        // Six bytes of tag header come before the body: two code bytes, then the 4-byte length
        // read here.
        int end = at + 6 + u32(out, at + 2);
        at += 6;
        // A zero byte ends the action list before the tag's end is reached.
        while (at < end && out[at] != 0) {
            String[] pushed = new String[2];
            for (int i = 0; i < 2; i++) {
                assertEquals((byte) 0x96, out[at]);
                // This 16-bit length covers the type byte, the string and its terminating zero,
                // hence length - 2 chars; "Hi" has length 4.
                int length = (out[at + 1] & 0xff) | (out[at + 2] & 0xff) << 8;
                assertEquals(0, out[at + 3]);
                pushed[i] = new String(out, at + 4, length - 2, "ISO-8859-1");
                assertEquals(0, out[at + 4 + length - 2]);
                // Skips the opcode, the two length bytes and the whole payload.
                at += 3 + length;
            }
            assertEquals(0x1d, out[at++]);
            vars.put(pushed[0], pushed[1]);
        }
        return at;
    }

    @Test
    public void writeoutAddsOneDoActionBeforeTheFirstFrame() throws Exception {
        File base = folder.newFile("base.swf"), out = new File(folder.getRoot(), "out.swf");
        Files.write(base.toPath(), join(HEADER, FRAME1, FRAME2));
        StringBuilder longValue = new StringBuilder();
        // A 300-char value makes its push length 302, so the length's high byte is 1 and both
        // bytes are exercised.
        for (int i = 0; i < 300; i++)
            longValue.append((char) ('a' + i % 26));
        PyObject vars = vars("title", "Hi", "h5", longValue.toString());
        PyObject maker = maker(base);
        PyObject frameTags = new PyDictionary();
        frameTags.__setitem__(Py.newInteger(0), vars);
        // The +1 covers the zero byte that ends the action list, which the test checks at
        // written[end].
        int tagLength = Py.py2int(maker.invoke("calclength", frameTags).__getitem__(1).__getitem__(Py.newInteger(0))) + 1;

        maker.invoke("writeout", new PyObject[] {new PyString(out.getPath()), vars, Py.newInteger(HEADER.length), Py.newInteger(tagLength), Py.None});

        byte[] written = Files.readAllBytes(out.toPath());
        // The header's file length of 19 grows by the tag body plus its 6-byte tag header.
        assertEquals(19 + tagLength + 6, u32(written, 4));
        assertEquals(written.length, u32(written, 4));
        assertEquals(tagLength, u32(written, HEADER.length + 2));
        Map<String, String> found = new HashMap<String, String>();
        int end = readDoAction(written, HEADER.length, found);
        assertEquals(0, written[end]);
        assertEquals(HEADER.length + 6 + tagLength, end + 1);
        assertEquals(2, found.size());
        assertEquals("Hi", found.get("title"));
        assertEquals(longValue.toString(), found.get("h5"));
        assertArrayEquals(join(FRAME1, FRAME2), Arrays.copyOfRange(written, end + 1, written.length));
    }

    @Test
    public void makeGivesTaggedFramesTheirOwnDoAction() throws Exception {
        File out = new File(folder.getRoot(), "made.swf");
        PyObject frame1 = vars("title", "Hi");
        frame1.__setitem__("count", Py.newInteger(42));
        PyObject tags = new PyDictionary();
        // Key 1 is FRAME1's position in the frames list, so its DoAction lands right after the
        // header at position 0.
        tags.__setitem__(Py.newInteger(1), frame1);
        PyObject frames = new PyList(new PyObject[] {bytes(HEADER), bytes(FRAME1), bytes(FRAME2)});

        // 19 is the file length stored in HEADER, which make is expected to replace with the real
        // size.
        maker(folder.newFile("base.swf")).invoke("make", new PyObject[] {tags, new PyString(out.getPath()), frames, Py.newInteger(19)});

        byte[] written = Files.readAllBytes(out.toPath());
        assertEquals(written.length, u32(written, 4));
        // Bytes 4 to 7 hold the file length and are left out of both comparisons.
        assertArrayEquals(Arrays.copyOf(HEADER, 4), Arrays.copyOf(written, 4));
        assertArrayEquals(Arrays.copyOfRange(HEADER, 8, HEADER.length), Arrays.copyOfRange(written, 8, HEADER.length));
        Map<String, String> found = new HashMap<String, String>();
        int end = readDoAction(written, HEADER.length, found);
        // Unlike writeout, the frames follow directly at the tag's end, with no zero byte checked
        // in between.
        assertEquals(HEADER.length + 6 + u32(written, HEADER.length + 2), end);
        assertEquals("Hi", found.get("title"));
        // The int 42 is written out as the string "42".
        assertEquals("42", found.get("count"));
        assertArrayEquals(join(FRAME1, FRAME2), Arrays.copyOfRange(written, end, written.length));
    }

    @Test
    public void mainLoadsTheModule() throws Exception {
        // With no arguments, main only has to load the module without throwing.
        swfmaker3.main(new String[0]);
    }
}
