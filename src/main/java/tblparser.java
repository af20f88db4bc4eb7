/*
 * Runs, on the Jython runtime, a Python module that reads timetable text line by line and turns it
 * into per-hour tables, train remarks and arrival-station data. Loading the module through main or
 * moduleDictInit runs the module body. That body imports re and java.lang and builds the classes
 * Env, Table and TblParser. Each class body and method is a static Java method, reached through
 * call_function by the index stored in its PyCode. TblParser(fp).get() reads fp until readLine
 * yields None and returns the tables, one Env and a day-to-table-index dict. Every body keeps its
 * Python locals in frame slots whose order comes from the name lists in initConstants.
 */
import org.python.core.Py;
import org.python.core.PyCode;
import org.python.core.PyDictionary;
import org.python.core.PyFrame;
import org.python.core.PyFunction;
import org.python.core.PyFunctionTable;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyRunnable;
import org.python.core.PyString;
import org.python.core.PyTuple;
import org.python.core.imp;

public class tblparser {
    /**
     * Property key/value pairs, read in pairs, handed to Py.runMain when started from main.
     */
    static String[] mainProperties = {"python.modules.builtin","exceptions:org.python.core.exceptions"
        
    };
    /**
     * Same key/value layout as mainProperties, with showJavaExceptions set to true as one more
     * pair.
     */
    static String[] proxyProperties = {"python.modules.builtin","exceptions:org.python.core.exceptions","python.options.showJavaExceptions","true"
        
    };
    /**
     * Alternating package name and null entries, passed to Py.runMain as the packages argument.
     */
    static String[] packages = {"javax.swing",null,"java.lang",null,"org.python.core",null,"java.io",null,"java.awt",null
        
    };
    /**
     * Holds the loaded _PyInner class so that loadClass runs at most once per main call chain.
     */
    static Class pyInnerClass;

    /**
     * One function table holds every method and class body of the module, and the PyCode objects
     * made in initConstants point back at it by index.
     */
    public static class _PyInner extends PyFunctionTable implements PyRunnable {
        /**
         * Python constants and code objects shared by every call; they stay null until
         * initConstants runs from getMain.
         */
        private static PyObject ZERO;
        private static PyObject SPACE;
        private static PyObject HOURS;
        private static PyObject COLORTAG_REGEX;
        private static PyObject DAYS_REGEX;
        private static PyObject TRAINTAG_REGEX;
        private static PyObject TIMELINE_REGEX;
        private static PyObject TIMEDATA_REGEX;
        private static PyObject ARRIVE_LINE_REGEX;
        private static PyObject ARRIVE_DATA_REGEX;
        private static PyObject EMPTY;
        private static PyObject CHARSET;
        private static PyObject BYTE_RANGE;
        private static PyObject DAY_MON;
        private static PyObject DAY_TUE;
        private static PyObject DAY_WED;
        private static PyObject DAY_THU;
        private static PyObject DAY_FRI;
        private static PyObject DAY_SAT;
        private static PyObject DAY_SUN;
        private static PyObject DAY_HOL;
        private static PyObject ONE;
        private static PyObject SEMICOLON;
        private static PyObject HASH;
        private static PyObject NEWLINE;
        private static PyObject SOURCE_FILE;
        /**
         * The single table instance passed to every PyCode, so call_function on it serves all of
         * them.
         */
        private static PyFunctionTable funcTable;
        private static PyCode envInitCode;
        private static PyCode envClassCode;
        private static PyCode tableInitCode;
        private static PyCode tableClassCode;
        private static PyCode parserInitCode;
        private static PyCode toByteCode;
        private static PyCode getCode;
        private static PyCode tblParserClassCode;
        private static PyCode mainCode;

        /**
         * Builds every constant and code object in one pass. In each Py.newCode call, the name
         * list fixes the local slot numbers used by getlocal and setlocal. The index passed after
         * funcTable picks the case in call_function.
         */
        private static void initConstants() {
            ZERO = Py.newInteger(0);
            SPACE = Py.newString(" ");
            HOURS = Py.newInteger(24);
            // Example: ";; (3, 7) x" gives groups ('3', '7'), and the trailing ".*" allows any
            // text after the parenthesis.
            COLORTAG_REGEX = Py.newString(";;\\s*\\((\\d+)\\s*,\\s*(\\d+)\\s*\\).*");
            // findall on "[MON][HOL]" returns ['MON', 'HOL'], and only these eight codes are
            // recognised.
            DAYS_REGEX = Py.newString("\\[(MON|TUE|WED|THU|FRI|SAT|SUN|HOL)\\]");
            // Example: "a: Local train" gives ('a', 'Local train'), because the remark stops at
            // the first semicolon.
            TRAINTAG_REGEX = Py.newString("([a-zA-Z]):\\s*([^;]+)");
            // Example: "25: a05 10" gives ('25', ' a05 10').
            TIMELINE_REGEX = Py.newString("(\\d+)\\s*:(.*)");
            // findall on " a05 10" gives [('a', '05'), ('', '10')], so the letter prefix may be
            // empty.
            TIMEDATA_REGEX = Py.newString("([a-zA-Z]*)(\\d+)");
            ARRIVE_LINE_REGEX = Py.newString("\\$([^:]+):(.*)");
            // Each item needs one letter or whitespace character before a number or "=", which is
            // why get puts a space in front of the data.
            ARRIVE_DATA_REGEX = Py.newString("([a-zA-Z\\s])([0-9]+|=)");
            EMPTY = Py.newString("");
            CHARSET = Py.newString("MS932");
            // Used as both addend and modulus to move signed Java bytes into 0..255.
            BYTE_RANGE = Py.newInteger(256);
            DAY_MON = Py.newString("MON");
            DAY_TUE = Py.newString("TUE");
            DAY_WED = Py.newString("WED");
            DAY_THU = Py.newString("THU");
            DAY_FRI = Py.newString("FRI");
            DAY_SAT = Py.newString("SAT");
            DAY_SUN = Py.newString("SUN");
            DAY_HOL = Py.newString("HOL");
            ONE = Py.newInteger(1);
            SEMICOLON = Py.newString(";");
            HASH = Py.newString("#");
            NEWLINE = Py.newString("\n");
            SOURCE_FILE = Py.newString("C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py");
            funcTable = new _PyInner();
            envInitCode = Py.newCode(1, new String[] {
                "self",
            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "__init__", false, false, funcTable, 1, null, null, 0, 1);
            envClassCode = Py.newCode(0, new String[] {

            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "Env", false, false, funcTable, 2, null, null, 0, 0);
            tableInitCode = Py.newCode(1, new String[] {
                "self",
                "i",
            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "__init__", false, false, funcTable, 3, null, null, 0, 1);
            tableClassCode = Py.newCode(0, new String[] {

            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "Table", false, false, funcTable, 4, null, null, 0, 0);
            parserInitCode = Py.newCode(2, new String[] {
                "self",
                "fp",
            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "__init__", false, false, funcTable, 5, null, null, 0, 1);
            // Slot 2 ("x") is not used by toByte itself but by byteChars, which runs on toByte's
            // frame.
            toByteCode = Py.newCode(2, new String[] {
                "self",
                "s",
                "x",
            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "toByte", false, false, funcTable, 6, null, null, 0, 1);
            // The slot order here matches get: 1 colortag, 3 m, 4 listTableDict, 6 env, 8
            // nowtable, 10 tables, and so on.
            getCode = Py.newCode(1, new String[] {
                "self",
                "colortag",
                "stname",
                "m",
                "listTableDict",
                "aftercolon",
                "env",
                "day",
                "nowtable",
                "m2",
                "tables",
            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "get", false, false, funcTable, 7, null, null, 0, 1);
            tblParserClassCode = Py.newCode(0, new String[] {

            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "TblParser", false, false, funcTable, 8, null, null, 0, 0);
            mainCode = Py.newCode(0, new String[] {

            }
                , "C:\\Documents and Settings\\devuser\\My Documents\\Development\\tbl2swf\\20090202\\tblparser.py", "main", false, false, funcTable, 9, null, null, 0, 0);
        }

        /**
         * Initializes lazily, so the first getMain call on any instance sets up the shared static
         * state for all instances.
         */
        public PyCode getMain() {
            if (mainCode == null)
                initConstants();
            return mainCode;
        }

        /**
         * Maps a PyCode's function index to its Java body, and an index outside 0..9 gives null.
         */
        public PyObject call_function(int i, PyFrame frame) {
            switch (i){
                case 0:
                return byteChars(frame);
                case 1:
                return envInit(frame);
                case 2:
                return envClassBody(frame);
                case 3:
                return tableInit(frame);
                case 4:
                return tableClassBody(frame);
                case 5:
                return parserInit(frame);
                case 6:
                return toByte(frame);
                case 7:
                return get(frame);
                case 8:
                return tblParserClassBody(frame);
                case 9:
                return main(frame);
                default:
                return null;
            }
        }

        // [chr((x + 256) % 256) for x in s.getBytes("MS932")]
        private static PyObject byteChars(PyFrame frame) {
                // Must run on toByte's frame: it reads the string from slot 1 and writes each byte
                // into slot 2.
                PyObject list = new PyList(new PyObject[] {}
                    );
                PyObject append = list.__getattr__("append");
                int index = 0;
                // Encodes with MS932 and iterates with __finditem__ until it returns null past the
                // last byte.
                PyObject bytes = frame.getlocal(1).__getattr__("getBytes").__call__(CHARSET);
                PyObject item;
                while ((item = bytes.__finditem__(index++)) != null) {
                    frame.setlocal(2, item);
                    // A byte of -126 becomes (-126 + 256) % 256 = 130, so chr(130); non-negative
                    // bytes are unchanged.
                    append.__call__(frame.getglobal("chr").__call__(frame.getlocal(2)._add(BYTE_RANGE)._mod(BYTE_RANGE)));
                }
                return list;
        }

        /**
         * Each Env starts with an empty remark dict and an empty station list; get fills them.
         */
        private static PyObject envInit(PyFrame frame) {
            frame.getlocal(0).__setattr__("remarkdict", new PyDictionary(new PyObject[] {}
                ));
            frame.getlocal(0).__setattr__("stationlist", new PyList(new PyObject[] {}
                ));
            return Py.None;
        }

        private static PyObject envClassBody(PyFrame frame) {
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {}
                , envInitCode));
            return frame.getf_locals();
        }

        /**
         * Every Table starts with hasData 0, a single-space title and hours 0..23 each mapped to
         * its own empty list.
         */
        private static PyObject tableInit(PyFrame frame) {
            frame.getlocal(0).__setattr__("inhour", new PyDictionary(new PyObject[] {}
                ));
            frame.getlocal(0).__setattr__("hasData", ZERO);
            frame.getlocal(0).__setattr__("title", SPACE);
            int index = 0;
            PyObject range = frame.getglobal("range").__call__(HOURS);
            PyObject item_0;
            while ((item_0 = range.__finditem__(index++)) != null) {
                frame.setlocal(1,  item_0);
                frame.getlocal(0).__getattr__("inhour").__setitem__(frame.getlocal(1), new PyList(new PyObject[] {}
                    ));
            }
            return Py.None;
        }

        private static PyObject tableClassBody(PyFrame frame) {
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {}
                , tableInitCode));
            return frame.getf_locals();
        }

        /**
         * Stores the reader; get later overwrites s with each line it reads.
         */
        private static PyObject parserInit(PyFrame frame) {
            frame.getlocal(0).__setattr__("fp", frame.getlocal(1));
            frame.getlocal(0).__setattr__("s", EMPTY);
            frame.getlocal(0).__setattr__("i", ZERO);
            return Py.None;
        }

        private static PyObject toByte(PyFrame frame) {
                // Wraps s in java.lang.String so that getBytes exists, then joins the single-byte
                // chars into one Python string.
                frame.setlocal(1, frame.getglobal("lang").__getattr__("String").__call__(frame.getlocal(1)));
                return EMPTY.__getattr__("join").__call__(byteChars(frame));
        }

        private static PyObject get(PyFrame frame) {
                // Every day code starts at table index 0, so days never named by a day line use
                // the first table.
                frame.setlocal(4, new PyDictionary(new PyObject[] {DAY_MON, ZERO, DAY_TUE, ZERO, DAY_WED, ZERO, DAY_THU, ZERO, DAY_FRI, ZERO, DAY_SAT, ZERO, DAY_SUN, ZERO, DAY_HOL, ZERO}
                    ));
                frame.setlocal(6, frame.getglobal("Env").__call__());
                frame.setlocal(8, frame.getglobal("Table").__call__());
                frame.setlocal(10, new PyList(new PyObject[] {frame.getlocal(8)}
                    ));
                // colortag carries a ";;" line's groups to the next train-tag line, then get
                // resets it.
                frame.setlocal(1, frame.getglobal("None"));
                // Loops until readLine returns None; there is no other exit.
                while (ONE.__nonzero__()) {
                    frame.getlocal(0).__setattr__("s", frame.getlocal(0).__getattr__("fp").__getattr__("readLine").__call__());
                    if (frame.getlocal(0).__getattr__("s")._is(frame.getglobal("None")).__nonzero__())
                        break;
                    // A color tag is captured before the semicolon test, because such lines start
                    // with ";" and are skipped right after.
                    frame.setlocal(3, frame.getglobal("TblParser").__getattr__("matchColortag").__getattr__("match").__call__(frame.getlocal(0).__getattr__("s")));
                    if (frame.getlocal(3).__nonzero__())
                        frame.setlocal(1, frame.getlocal(3).__getattr__("groups").__call__());
                    if (frame.getlocal(0).__getattr__("s").__getattr__("startswith").__call__(SEMICOLON).__nonzero__())
                        continue;
                    // The title goes to the table current at this point, and the leading "#" and
                    // newline are removed first.
                    if (frame.getlocal(0).__getattr__("s").__getattr__("startswith").__call__(HASH).__nonzero__())
                        frame.getlocal(8).__setattr__("title", frame.getlocal(0).__getattr__("toByte").__call__(frame.getlocal(0).__getattr__("s").__getslice__(ONE,null,null).__getattr__("replace").__call__(NEWLINE, EMPTY)));
                    // A day line starts a new table and ends processing of that line with
                    // continue.
                    frame.setlocal(3, frame.getglobal("TblParser").__getattr__("matchDays").__getattr__("findall").__call__(frame.getlocal(0).__getattr__("s")));
                    if (frame.getlocal(3).__nonzero__()) {
                        PyObject items_0 = frame.getlocal(3);
                        int index = 0;
                        PyObject item_1;
                        // Example: with one table, "[MON][TUE]" sets MON and TUE both to 1. It
                        // creates two Tables, and only the second is appended, at index 1.
                        while ((item_1 = items_0.__finditem__(index++)) != null) {
                            frame.setlocal(7,  item_1);
                            try {
                                frame.getlocal(4).__setitem__(frame.getlocal(7), frame.getglobal("len").__call__(frame.getlocal(10)));
                                frame.setlocal(8, frame.getglobal("Table").__call__());
                            } catch (Throwable x) {
                                // Any error is recorded as the frame's exception and the loop goes
                                // on, so one bad entry does not stop get.
                                Py.setException(x, frame);
                            }
                        }
                        frame.getlocal(10).__getattr__("append").__call__(frame.getlocal(8));
                        continue;
                    }
                    // Matching runs on the byte-converted line, so the stored key and remark are
                    // MS932 byte strings.
                    frame.setlocal(3, frame.getglobal("TblParser").__getattr__("matchTraintag").__getattr__("match").__call__(frame.getlocal(0).__getattr__("toByte").__call__(frame.getlocal(0).__getattr__("s"))));
                    if (frame.getlocal(3).__nonzero__()) {
                        // Stores remark text with the pending color tag, or None if no ";;" line
                        // came before.
                        frame.getlocal(6).__getattr__("remarkdict").__setitem__(frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ZERO), new PyTuple(new PyObject[] {frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ONE), frame.getlocal(1)}
                            ));
                        frame.setlocal(1, frame.getglobal("None"));
                    }
                    frame.setlocal(3, frame.getglobal("TblParser").__getattr__("matchTimeLine").__getattr__("match").__call__(frame.getlocal(0).__getattr__("s")));
                    if (frame.getlocal(3).__nonzero__()) {
                        // findall on the text after the colon; an empty result leaves the table
                        // untouched.
                        frame.setlocal(9, frame.getglobal("TblParser").__getattr__("matchTimeData").__getattr__("findall").__call__(frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ONE)));
                        if (frame.getlocal(9).__nonzero__())
                            try {
                                // The regex guarantees digits, and % 24 folds the hour, so "25"
                                // lands in hour 1 and "24" in hour 0. A repeated hour replaces the
                                // earlier list.
                                frame.getlocal(8).__getattr__("inhour").__setitem__(frame.getglobal("int").__call__(frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ZERO))._mod(HOURS), frame.getlocal(9));
                                // hasData becomes 1 once any hour of this table gets data.
                                if (frame.getlocal(8).__getattr__("hasData").__not__().__nonzero__())
                                    frame.getlocal(8).__setattr__("hasData", ONE);
                            } catch (Throwable x) {
                                Py.setException(x, frame);
                            }
                    }
                    frame.setlocal(3, frame.getglobal("TblParser").__getattr__("matchArriveStationLine").__getattr__("match").__call__(frame.getlocal(0).__getattr__("s")));
                    if (frame.getlocal(3).__nonzero__()) {
                        // Example: "$X:12 =" gives " 12 =" and then [(' ', '12'), (' ', '=')].
                        frame.setlocal(5, SPACE._add(frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ONE)));
                        frame.setlocal(9, frame.getglobal("TblParser").__getattr__("matchArriveStationData").__getattr__("findall").__call__(frame.getlocal(5)));
                        if (frame.getlocal(9).__nonzero__())
                            try {
                                // The station name is converted to bytes, while its data items
                                // stay as matched.
                                frame.setlocal(2, frame.getlocal(0).__getattr__("toByte").__call__(frame.getlocal(3).__getattr__("groups").__call__().__getitem__(ZERO)));
                                frame.getlocal(6).__getattr__("stationlist").__getattr__("append").__call__(new PyTuple(new PyObject[] {frame.getlocal(2), frame.getlocal(9)}
                                    ));
                            } catch (Throwable x) {
                                Py.setException(x, frame);
                            }
                    }
                }
                // Returns (tables, env, listTableDict), where each dict value is an index into
                // tables.
                return new PyTuple(new PyObject[] {frame.getlocal(10), frame.getlocal(6), frame.getlocal(4)}
                    );
        }

        /**
         * Patterns are compiled once when the class is built and are shared by all instances as
         * class attributes; re must already be bound in the module namespace.
         */
        private static PyObject tblParserClassBody(PyFrame frame) {
            frame.setlocal("matchColortag", frame.getname("re").__getattr__("compile").__call__(COLORTAG_REGEX));
            frame.setlocal("matchDays", frame.getname("re").__getattr__("compile").__call__(DAYS_REGEX));
            frame.setlocal("matchTraintag", frame.getname("re").__getattr__("compile").__call__(TRAINTAG_REGEX));
            frame.setlocal("matchTimeLine", frame.getname("re").__getattr__("compile").__call__(TIMELINE_REGEX));
            frame.setlocal("matchTimeData", frame.getname("re").__getattr__("compile").__call__(TIMEDATA_REGEX));
            frame.setlocal("matchArriveStationLine", frame.getname("re").__getattr__("compile").__call__(ARRIVE_LINE_REGEX));
            frame.setlocal("matchArriveStationData", frame.getname("re").__getattr__("compile").__call__(ARRIVE_DATA_REGEX));
            frame.setlocal("__init__", new PyFunction(frame.f_globals, new PyObject[] {}
                , parserInitCode));
            frame.setlocal("toByte", new PyFunction(frame.f_globals, new PyObject[] {}
                , toByteCode));
            frame.setlocal("get", new PyFunction(frame.f_globals, new PyObject[] {}
                , getCode));
            return frame.getf_locals();
        }

        /**
         * Module body: its order matters, because TblParser's body compiles patterns with re,
         * which must be imported first. get finds Env and Table as globals only when it runs.
         */
        private static PyObject main(PyFrame frame) {
                frame.setglobal("__file__", SOURCE_FILE);
                frame.setlocal("re", imp.importOne("re", frame));
                frame.setlocal("lang", imp.importFrom("java", new String[] {"lang"}, frame)[0]);
                frame.setlocal("Env", Py.makeClass("Env", new PyObject[] {}
                    , envClassCode, null));
                frame.setlocal("Table", Py.makeClass("Table", new PyObject[] {}
                    , tableClassCode, null));
                frame.setlocal("TblParser", Py.makeClass("TblParser", new PyObject[] {}
                    , tblParserClassCode, null));
                return Py.None;
        }

    }

    /**
     * Runs the module body with dict as both globals and locals, so the classes land in dict.
     */
    public static void moduleDictInit(PyObject dict) {
        dict.__setitem__("__name__", new PyString("tblparser"));
        Py.runCode(new _PyInner().getMain(), dict, dict);

    }

    public static void main(String[] args) throws Exception{
        // Puts the module name first, followed by the caller's arguments.
        String[] newargs = new String[args.length+1];
        newargs[0] = "tblparser";
        System.arraycopy(args, 0, newargs, 1, args.length);
        Py.runMain(pyInnerClass == null ? (pyInnerClass = loadClass("tblparser$_PyInner")) : pyInnerClass, newargs, packages, mainProperties, "", new String[] {"string","sre_compile","conv","getopt","sre","sre_constants","StringIO","tblparser","app","javaos","repr","copy_reg","re","javapath","UserDict","copy","res0_5_6","swfmaker3","sre_parse"}
            );
    }

    /**
     * Turns a missing class into NoClassDefFoundError while keeping the original exception as its
     * cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException jlnfe) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(jlnfe);
            throw ncdfe;
        }

    }

}
