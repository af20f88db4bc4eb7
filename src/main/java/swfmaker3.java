/*
 * Inserts ActionScript variable assignments into a Flash SWF file through the Jython runtime,
 * where each Python function body is a static Java method run against a PyFrame. moduleMain
 * defines a Maker class whose methods are bound by makerClassBody and dispatched through
 * call_function by index. writeout reads a base SWF's header, patches its 32-bit file-length
 * field, writes one DoAction tag of pushes and set-variable actions, then copies the rest of the
 * base file. make instead takes the file already split into a header chunk and frame chunks, uses
 * calclength to size a DoAction tag for each frame listed in a dictionary, and writes each such
 * tag ahead of its frame's bytes. The helpers u32, h32 and h16 convert between integers and
 * little-endian byte strings.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyException;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.PyTuple;

public class swfmaker3 {
  /**
   * Property name/value pairs handed to Py.runMain in main; this one maps the exceptions module to
   * a Jython class.
   */
  static String[] mainProperties = new String[] { "python.modules.builtin", "exceptions:org.python.core.exceptions" };
  static String[] proxyProperties = new String[] { "python.modules.builtin", "exceptions:org.python.core.exceptions", "python.options.showJavaExceptions", "true" };
  /**
   * Alternating package names and nulls, handed to Py.runMain as the packages list.
   */
  static String[] packages = new String[] { "javax.swing", null, "java.lang", null, "org.python.core", null, "java.io", null, "java.awt", null };
  /**
   * Caches the loaded _PyInner class so main calls loadClass at most once.
   */
  static Class innerClass;

  /**
   * Serves as both the function table that every code object points at and the runnable whose
   * getMain yields the module's top-level code.
   */
  public static class _PyInner extends PyFunctionTable implements PyRunnable {
    private static PyObject INT_0, INT_256, INT_4, EMPTY_STRING, INT_1, INT_2, MODE_READ, MODE_WRITE, INT_8, INT_6, INT_63, INT_3, INT_150, INT_29, INT_512, INT_5, SOURCE_FILE;
    private static PyFunctionTable funcTable;
    private static PyCode c$0___init__;
    private static PyCode c$1_u32;
    private static PyCode c$2_h32;
    private static PyCode c$3_h16;
    private static PyCode c$4_writeout;
    private static PyCode c$5_calclength;
    private static PyCode c$6_change_header;
    private static PyCode c$7_myenum;
    private static PyCode c$8_make;
    private static PyCode c$9_Maker;
    private static PyCode c$10_main;

    /**
     * Each varnames array fixes the local slot numbers: f.getlocal(k) reads varnames[k], so in
     * writeout slot 9 is "fr" and slot 6 is "fw". The first integer is the positional argument
     * count and the integer after funcTable is the index call_function switches on, so reordering
     * names or indices breaks every call.
     */
    private static void initConstants() {
      INT_0 = Py.newInteger(0);
      INT_256 = Py.newInteger(256);
      INT_4 = Py.newInteger(4);
      EMPTY_STRING = Py.newString("");
      INT_1 = Py.newInteger(1);
      INT_2 = Py.newInteger(2);
      MODE_READ = Py.newString("rb");
      MODE_WRITE = Py.newString("wb");
      INT_8 = Py.newInteger(8);
      INT_6 = Py.newInteger(6);
      INT_63 = Py.newInteger(63);
      INT_3 = Py.newInteger(3);
      INT_150 = Py.newInteger(150);
      INT_29 = Py.newInteger(29);
      INT_512 = Py.newInteger(512);
      INT_5 = Py.newInteger(5);
      SOURCE_FILE = Py.newString("C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py");
      // Must exist before the newCode calls below, since each code object stores it to dispatch
      // calls.
      funcTable = new _PyInner();
      c$0___init__ = Py.newCode(2, new String[] { "self", "baseswf" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "__init__", false, false, funcTable, 1, null, null, 0, 1);
      c$1_u32 = Py.newCode(2, new String[] { "self", "hexstr", "i", "n" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "u32", false, false, funcTable, 2, null, null, 0, 1);
      c$2_h32 = Py.newCode(2, new String[] { "self", "sizeint", "b", "i", "binstr", "c" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "h32", false, false, funcTable, 3, null, null, 0, 1);
      c$3_h16 = Py.newCode(2, new String[] { "self", "sizeint", "b", "i", "binstr", "c" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "h16", false, false, funcTable, 4, null, null, 0, 1);
      c$4_writeout = Py.newCode(6, new String[] { "self", "writeswf", "swfdict", "magicNumber", "taglen", "valuelens", "fw", "ki", "head", "fr", "w", "v", "k", "oldsize_int", "vi", "newsize_bin" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "writeout", false, false, funcTable, 5, null, null, 0, 1);
      c$5_calclength = Py.newCode(2, new String[] { "self", "tags", "fr_n", "k", "tmp", "ret", "d", "ret2", "v" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "calclength", false, false, funcTable, 6, null, null, 0, 1);
      c$6_change_header = Py.newCode(3, new String[] { "self", "headerbin", "length", "newsize_bin", "newheader" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "change_header", false, false, funcTable, 7, null, null, 0, 1);
      c$7_myenum = Py.newCode(1, new String[] { "d", "retlist", "i" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "myenum", false, false, funcTable, 8, null, null, 0, 1);
      c$8_make = Py.newCode(5, new String[] { "self", "tags", "writefilename", "src_framesbin", "src_length", "ki", "fw", "taglen", "myenum", "v", "oldheader", "n", "k", "tagLensDict", "newlength", "d", "totalAddTagsNum", "b", "vi", "newheader" }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "make", false, false, funcTable, 9, null, null, 0, 1);
      c$9_Maker = Py.newCode(0, new String[] { }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "Maker", false, false, funcTable, 10, null, null, 0, 0);
      c$10_main = Py.newCode(0, new String[] { }, "C:\\Documents and Settings\\user\\My Documents\\Development\\tbl2swf\\20090202\\swfmaker3.py", "main", false, false, funcTable, 11, null, null, 0, 0);
    }

    /**
     * c$10_main is assigned last in initConstants, so a non-null value means every constant and
     * code object is ready.
     */
    public PyCode getMain() {
      if (c$10_main == null) _PyInner.initConstants();
      return c$10_main;
    }

    /**
     * Index 0 has no code object; it is reached only by myenum calling listComprehension directly,
     * and any unknown index yields null.
     */
    public PyObject call_function(int index, PyFrame frame) {
      switch (index) {
      case 0:
        return _PyInner.listComprehension(frame);

      case 1:
        return _PyInner.init(frame);

      case 2:
        return _PyInner.u32(frame);

      case 3:
        return _PyInner.h32(frame);

      case 4:
        return _PyInner.h16(frame);

      case 5:
        return _PyInner.writeout(frame);

      case 6:
        return _PyInner.calclength(frame);

      case 7:
        return _PyInner.changeHeader(frame);

      case 8:
        return _PyInner.myenum(frame);

      case 9:
        return _PyInner.make(frame);

      case 10:
        return _PyInner.makerClassBody(frame);

      case 11:
        return _PyInner.moduleMain(frame);

      default:
        return null;
      }
    }

    // [(i, d[i]) for i in range(len(d))]
    private static PyObject listComprehension(PyFrame f) {
      // Runs inside the caller's frame, reading d from slot 0 and storing i in slot 2, which
      // matches myenum's varnames. For d = [h, f1] the result is [(0, h), (1, f1)].
      PyObject result = new PyList(new PyObject[0]);
      PyObject append = result.__getattr__("append");
      int index = 0;
      PyObject indices = f.getglobal("range").__call__(f.getglobal("len").__call__(f.getlocal(0)));
      PyObject item;
      // __finditem__ returns null past the last index, which is what ends the loop.
      while ((item = indices.__finditem__(index++)) != null) {
        f.setlocal(2, item);
        append.__call__(new PyTuple(new PyObject[] { f.getlocal(2), f.getlocal(0).__getitem__(f.getlocal(2)) }));
      }
      return result;
    }

    private static PyObject init(PyFrame f) {
      // Stores the base SWF path; only writeout reads it.
      f.getlocal(0).__setattr__("baseswf", f.getlocal(1));
      return Py.None;
    }

    // Decodes a little-endian byte string into an integer.
    private static PyObject u32(PyFrame f) {
      // Byte i is weighted by 256 to the power i, so "\x10\x00\x00\x00" gives 16 and "\x00\x01"
      // gives 256; an empty string gives 0.
      f.setlocal(3, INT_0);
      int index = 0;
      PyObject indices = f.getglobal("range").__call__(f.getglobal("len").__call__(f.getlocal(1)));
      PyObject item;
      while ((item = indices.__finditem__(index++)) != null) {
        f.setlocal(2, item);
        f.setlocal(3, f.getlocal(3).__iadd__(f.getglobal("ord").__call__(f.getlocal(1).__getitem__(f.getlocal(2)))._mul(INT_256._pow(f.getlocal(2)))));
      }
      return f.getlocal(3);
    }

    // Encodes an integer as 4 little-endian bytes.
    private static PyObject h32(PyFrame f) {
      f.setlocal(2, INT_4);
      f.setlocal(4, EMPTY_STRING);
      int index = 0;
      // range(3, -1, -1) yields 3, 2, 1, 0, so the high byte is found first and each new byte is
      // prepended. For 0x01020304 the quotients are 1, 2, 3, 4 and the result is
      // "\x04\x03\x02\x01".
      PyObject indices = f.getglobal("range").__call__(f.getlocal(2)._sub(INT_1), INT_1.__neg__(), INT_1.__neg__());
      PyObject item;
      while ((item = indices.__finditem__(index++)) != null) {
        f.setlocal(3, item);
        f.setlocal(5, f.getlocal(1)._div(INT_256._pow(f.getlocal(3))));
        // Keeping only the remainder leaves the lower bytes for the next, smaller power of 256.
        f.setlocal(1, f.getlocal(1).__imod__(INT_256._pow(f.getlocal(3))));
        f.setlocal(4, f.getglobal("chr").__call__(f.getlocal(5))._add(f.getlocal(4)));
      }
      return f.getlocal(4);
    }

    // Encodes an integer as 2 little-endian bytes.
    private static PyObject h16(PyFrame f) {
      f.setlocal(2, INT_2);
      f.setlocal(4, EMPTY_STRING);
      int index = 0;
      // Same scheme with powers 1 and 0: 300 gives quotient 1 then 44, so the result is
      // "\x2c\x01".
      PyObject indices = f.getglobal("range").__call__(f.getlocal(2)._sub(INT_1), INT_1.__neg__(), INT_1.__neg__());
      PyObject item;
      while ((item = indices.__finditem__(index++)) != null) {
        f.setlocal(3, item);
        f.setlocal(5, f.getlocal(1)._div(INT_256._pow(f.getlocal(3))));
        f.setlocal(1, f.getlocal(1).__imod__(INT_256._pow(f.getlocal(3))));
        f.setlocal(4, f.getglobal("chr").__call__(f.getlocal(5))._add(f.getlocal(4)));
      }
      return f.getlocal(4);
    }

    private static PyObject writeout(PyFrame f) {
      // The first magicNumber bytes of the base file are taken as the header; magicNumber must be
      // at least 8 so the length field is included.
      f.setlocal(9, f.getglobal("open").__call__(f.getlocal(0).__getattr__("baseswf"), MODE_READ));
      f.setlocal(6, f.getglobal("open").__call__(f.getlocal(1), MODE_WRITE));
      f.setlocal(8, f.getlocal(9).invoke("read", f.getlocal(3)));
      // Bytes 4 to 8 of an SWF header hold the little-endian total file length.
      f.setlocal(13, f.getlocal(0).invoke("u32", f.getlocal(8).__getslice__(INT_4, INT_8, null)));
      // The 6 extra bytes are the two-byte tag code plus the four-byte tag length. Example: an old
      // size of 1000 and taglen of 27 give 1033.
      f.setlocal(15, f.getlocal(0).invoke("h32", f.getlocal(13)._add(f.getlocal(4))._add(INT_6)));
      // header with the file size replaced
      f.getlocal(6).invoke("write", f.getlocal(8).__getslice__(INT_0, INT_4, null));
      f.getlocal(6).invoke("write", f.getlocal(15));
      f.getlocal(6).invoke("write", f.getlocal(8).__getslice__(INT_8, null, null));
      // DoAction tag header, long form
      f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_63)._add(f.getglobal("chr").__call__(INT_3)));
      // taglen must equal the body bytes written below: len(k) + len(v) + 11 per key plus 1 for
      // the final end byte. It is taken from the caller, not computed here.
      f.getlocal(6).invoke("write", f.getlocal(0).invoke("h32", f.getlocal(4)));
      int keyIndex = 0;
      PyObject keys = f.getlocal(2).invoke("keys");
      PyObject key;
      while ((key = keys.__finditem__(keyIndex++)) != null) {
        f.setlocal(12, key);
        // ActionPush of the variable name
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_150));
        // The push length counts the type byte, the characters and the zero terminator, hence len
        // + 2.
        f.getlocal(6).invoke("write", f.getlocal(0).invoke("h16", f.getglobal("len").__call__(f.getlocal(12))._add(INT_2)));
        // Push type 0 marks a zero-terminated string.
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
        int charIndex = 0;
        PyObject name = f.getlocal(12);
        PyObject ch;
        while ((ch = name.__finditem__(charIndex++)) != null) {
          f.setlocal(7, ch);
          f.getlocal(6).invoke("write", f.getlocal(7));
        }
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
        f.setlocal(11, f.getlocal(2).__getitem__(f.getlocal(12)));
        // ActionPush of the value
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_150));
        // The value is written character by character, so here it must already be a string; unlike
        // make there is no str() call.
        f.getlocal(6).invoke("write", f.getlocal(0).invoke("h16", f.getglobal("len").__call__(f.getlocal(11))._add(INT_2)));
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
        int valueIndex = 0;
        PyObject value = f.getlocal(11);
        PyObject valueChar;
        while ((valueChar = value.__finditem__(valueIndex++)) != null) {
          f.setlocal(14, valueChar);
          f.getlocal(6).invoke("write", f.getlocal(14));
        }
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
        // ActionSetVariable
        f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_29));
      }
      // ActionEnd
      f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
      // copy the rest of the base file
      while (f.getglobal("True").__nonzero__()) {
        // The header read left the file positioned just past it, so this copies everything after
        // the header in 512-byte chunks until an empty read, placing the new tag right after the
        // header.
        f.setlocal(10, f.getlocal(9).invoke("read", INT_512));
        if (f.getlocal(10).__not__().__nonzero__()) {
          break;
        }
        f.getlocal(6).invoke("write", f.getlocal(10));
      }
      f.getlocal(9).invoke("close");
      f.getlocal(6).invoke("close");
      return Py.None;
    }

    /**
     * Sizes the DoAction body for every key of tags: 6 header bytes per frame are added to the
     * total, but the per-frame value excludes them.
     */
    private static PyObject calclength(PyFrame f) {
      f.setlocal(5, INT_0);
      f.setlocal(7, new PyDictionary(new PyObject[0]));
      int frameIndex = 0;
      PyObject frames = f.getlocal(1).invoke("keys");
      PyObject frameKey;
      while ((frameKey = frames.__finditem__(frameIndex++)) != null) {
        f.setlocal(2, frameKey);
        f.setlocal(5, f.getlocal(5).__iadd__(INT_6));
        f.setlocal(6, f.getlocal(1).__getitem__(f.getlocal(2)));
        f.setlocal(4, INT_0);
        int keyIndex = 0;
        PyObject keys = f.getlocal(6).invoke("keys");
        PyObject key;
        while ((key = keys.__finditem__(keyIndex++)) != null) {
          f.setlocal(3, key);
          // Values are measured through str(), the same conversion make applies before writing
          // them.
          f.setlocal(8, f.getglobal("str").__call__(f.getlocal(6).__getitem__(f.getlocal(3))));
          // For key "ab" with value 12: 2 + 5 + 2 + 5 + 1 = 15, i.e. a 7-byte name push (opcode,
          // two length bytes, type, two chars, terminator), a 7-byte value push and the one-byte
          // set-variable.
          f.setlocal(4, f.getlocal(4).__iadd__(f.getglobal("len").__call__(f.getlocal(3))._add(INT_5)._add(f.getglobal("len").__call__(f.getlocal(8)))._add(INT_5)._add(INT_1)));
        }
        f.setlocal(5, f.getlocal(5).__iadd__(f.getlocal(4)));
        // The per-frame body length is what make passes to h32 as each tag's length.
        f.getlocal(7).__setitem__(f.getlocal(2), f.getlocal(4));
      }
      // Returns (total added bytes, frame key to body length); make unpacks exactly these two.
      return new PyTuple(new PyObject[] { f.getlocal(5), f.getlocal(7) });
    }

    private static PyObject changeHeader(PyFrame f) {
      f.setlocal(3, f.getlocal(0).invoke("h32", f.getlocal(2)));
      // Keeps bytes before 4 and from 8 on, replacing only the file-length field; headerbin needs
      // at least 8 bytes.
      f.setlocal(4, f.getlocal(1).__getslice__(null, INT_4, null)._add(f.getlocal(3))._add(f.getlocal(1).__getslice__(INT_8, null, null)));
      return f.getlocal(4);
    }

    private static PyObject myenum(PyFrame f) {
      f.setlocal(1, listComprehension(f));
      return f.getlocal(1);
    }

    private static PyObject make(PyFrame f) {
      // The total counts every key of tags, with 6 header bytes each, and is added to src_length
      // for the new file length.
      PyObject[] lengths = Py.unpackSequence(f.getlocal(0).invoke("calclength", f.getlocal(1)), 2);
      f.setlocal(16, lengths[0]);
      f.setlocal(13, lengths[1]);
      f.setlocal(14, f.getlocal(4)._add(f.getlocal(16)));
      // Element 0 of src_framesbin is the header chunk; later elements are frame chunks numbered
      // by their position.
      f.setlocal(10, f.getlocal(3).__getitem__(INT_0));
      f.setlocal(19, f.getlocal(0).invoke("change_header", f.getlocal(10), f.getlocal(14)));
      f.setlocal(6, f.getglobal("open").__call__(f.getlocal(2), MODE_WRITE));
      f.getlocal(6).invoke("write", f.getlocal(19));
      // A fresh function object over the myenum code, bound to the module globals, is created on
      // each make call.
      f.setlocal(8, new PyFunction(f.f_globals, new PyObject[0], c$7_myenum));
      int frameIndex = 0;
      PyObject frames = f.getlocal(8).__call__(f.getlocal(3));
      PyObject entry;
      while ((entry = frames.__finditem__(frameIndex++)) != null) {
        PyObject[] pair = Py.unpackSequence(entry, 2);
        f.setlocal(11, pair[0]);
        f.setlocal(17, pair[1]);
        // frame 0 is the header, already written
        if (f.getlocal(11)._eq(INT_0).__nonzero__()) {
          continue;
        }
        // A chunk index with no entry in tags raises KeyError at the first lookup, before anything
        // is written, so only the chunk itself is output.
        try {
          f.setlocal(15, f.getlocal(1).__getitem__(f.getlocal(11)));
          f.setlocal(7, f.getlocal(13).__getitem__(f.getlocal(11)));
          // DoAction tag header, long form
          f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_63)._add(f.getglobal("chr").__call__(INT_3)));
          // No end action follows the pushes here, and calclength's per-frame count has no byte
          // for one, so the written length matches the body.
          f.getlocal(6).invoke("write", f.getlocal(0).invoke("h32", f.getlocal(7)));
          int keyIndex = 0;
          PyObject keys = f.getlocal(15).invoke("keys");
          PyObject key;
          while ((key = keys.__finditem__(keyIndex++)) != null) {
            f.setlocal(12, key);
            // str() lets non-string values be written as their text form, matching calclength's
            // count.
            f.setlocal(9, f.getglobal("str").__call__(f.getlocal(15).__getitem__(f.getlocal(12))));
            // ActionPush of the variable name
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_150));
            f.getlocal(6).invoke("write", f.getlocal(0).invoke("h16", f.getglobal("len").__call__(f.getlocal(12))._add(INT_2)));
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
            int charIndex = 0;
            PyObject name = f.getlocal(12);
            PyObject ch;
            while ((ch = name.__finditem__(charIndex++)) != null) {
              f.setlocal(5, ch);
              f.getlocal(6).invoke("write", f.getlocal(5));
            }
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
            // ActionPush of the value
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_150));
            f.getlocal(6).invoke("write", f.getlocal(0).invoke("h16", f.getglobal("len").__call__(f.getlocal(9))._add(INT_2)));
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
            int valueIndex = 0;
            PyObject value = f.getlocal(9);
            PyObject valueChar;
            while ((valueChar = value.__finditem__(valueIndex++)) != null) {
              f.setlocal(18, valueChar);
              f.getlocal(6).invoke("write", f.getlocal(18));
            }
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_0));
            // ActionSetVariable
            f.getlocal(6).invoke("write", f.getglobal("chr").__call__(INT_29));
          }
        } catch (Throwable e) {
          // Any Java throwable is converted to a Python exception first; everything except
          // KeyError is rethrown.
          PyException pye = Py.setException(e, f);
          if (!Py.matchException(pye, f.getglobal("KeyError"))) {
            throw pye;
          }
        }
        // Written after its tag, so each frame's injected assignments come right before that
        // frame's original bytes.
        f.getlocal(6).invoke("write", f.getlocal(17));
      }
      f.getlocal(6).invoke("close");
      return Py.None;
    }

    private static PyObject makerClassBody(PyFrame f) {
      // Binds each method into the class namespace; the returned locals become Maker's dictionary
      // via Py.makeClass. myenum is not bound here, since make creates it.
      f.setlocal("__init__", new PyFunction(f.f_globals, new PyObject[0], c$0___init__));
      f.setlocal("u32", new PyFunction(f.f_globals, new PyObject[0], c$1_u32));
      f.setlocal("h32", new PyFunction(f.f_globals, new PyObject[0], c$2_h32));
      f.setlocal("h16", new PyFunction(f.f_globals, new PyObject[0], c$3_h16));
      f.setlocal("writeout", new PyFunction(f.f_globals, new PyObject[0], c$4_writeout));
      f.setlocal("calclength", new PyFunction(f.f_globals, new PyObject[0], c$5_calclength));
      f.setlocal("change_header", new PyFunction(f.f_globals, new PyObject[0], c$6_change_header));
      f.setlocal("make", new PyFunction(f.f_globals, new PyObject[0], c$8_make));
      return f.getf_locals();
    }

    private static PyObject moduleMain(PyFrame f) {
      // Running the module only sets __file__ and defines Maker; no instance is created and no
      // file is touched.
      f.setglobal("__file__", SOURCE_FILE);
      f.setlocal("Maker", Py.makeClass("Maker", new PyObject[0], c$9_Maker, null));
      return Py.None;
    }

  }

  public static void moduleDictInit(PyObject dict) {
    // __name__ is set before the module code runs so the code sees its module name.
    dict.__setitem__("__name__", new PyString("swfmaker3"));
    Py.runCode(new _PyInner().getMain(), dict, dict);
  }

  public static void main(String[] args) throws Exception {
    // argv[0] carries the module name, followed by the command-line arguments shifted by one.
    String[] argv = new String[args.length + 1];
    argv[0] = "swfmaker3";
    System.arraycopy(args, 0, argv, 1, args.length);
    // The module names listed last are handed to Py.runMain along with the packages and
    // properties.
    Py.runMain((innerClass == null) ? (innerClass = loadClass("swfmaker3$_PyInner")) : innerClass, argv, packages, mainProperties, "", new String[] { "string", "sre_compile", "conv", "getopt", "sre", "sre_constants", "StringIO", "tblparser", "app", "javaos", "repr", "copy_reg", "re", "javapath", "UserDict", "copy", "res0_5_6", "swfmaker3", "sre_parse" });
  }

  /**
   * Turns the checked ClassNotFoundException into an error that keeps it as the cause, so main
   * need not handle it.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException notFound) {
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(notFound);
      throw error;
    }
  }
}
