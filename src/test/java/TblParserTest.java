/*
 * Loads the tblparser module through Jython and checks what TblParser.get returns for small
 * timetable texts: a list of tables, an object holding remarkdict and stationlist, and a map from
 * day names to table indices. parse wraps a string in a BufferedReader for each test, and hour
 * reads one hour's entries from a table as Python text.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;

public class TblParserTest {
    // what a Java host of Jython does first; the program's own main does it in Py.runMain
    @BeforeClass
    public static void startJython() {
        PySystemState.initialize();
    }

    /**
     * The lines before the first bracket line fill table 0, and each bracket line starts a new
     * table for the days it lists.
     */
    private static final String TBL = "; a comment\n"
        + ";; (255, 0)\n"
        + "a: Rapid;\n"
        + "b: Local;\n"
        + "a line that matches nothing\n"
        + "4: 50\n"
        + "[MON][TUE]\n"
        + "#Weekday\n"
        + "5: 12 a34\n"
        + "24: b05\n"
        + "$Central: a= 20\n"
        + "[SAT][SUN]\n"
        + "#Holiday\n"
        + "6: 00\n";

    // the module loaded as a caller does, then TblParser(reader).get()
    static PyObject[] parse(String tbl) {
        PyObject dict = new PyStringMap();
        tblparser.moduleDictInit(dict);
        // Py.java2py wraps the Java reader so the Python code can call its methods.
        PyObject reader = Py.java2py(new BufferedReader(new StringReader(tbl)));
        PyObject result = dict.__finditem__("TblParser").__call__(reader).invoke("get");
        return new PyObject[] {result.__getitem__(0), result.__getitem__(1), result.__getitem__(2)};
    }

    static String hour(PyObject table, int hour) {
        // inhour is indexed by hour number, and toString gives the Python repr of that hour's
        // list.
        return table.__getattr__("inhour").__getitem__(Py.newInteger(hour)).toString();
    }

    @Test
    public void parsesTablesDaysRemarksAndStations() {
        PyObject[] parsed = parse(TBL);
        PyObject tables = parsed[0], env = parsed[1], days = parsed[2];

        assertEquals(3, tables.__len__());
        String[] names = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN", "HOL"};
        // The days named in no bracket line (WED to FRI and HOL) map to table 0.
        int[] indices = {1, 1, 0, 0, 0, 2, 2, 0};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], indices[i], Py.py2int(days.__finditem__(names[i])));

        PyObject before = tables.__getitem__(0), weekday = tables.__getitem__(1), holiday = tables.__getitem__(2);
        assertEquals("[('', '50')]", hour(before, 4));
        assertEquals("Weekday", weekday.__getattr__("title").toString());
        // "12 a34" yields one pair per entry, a prefix letter and the minutes, with '' where no
        // letter is given.
        assertEquals("[('', '12'), ('a', '34')]", hour(weekday, 5));
        // The "24:" line is read back here under hour 0.
        assertEquals("[('b', '05')]", hour(weekday, 0));
        assertEquals(1, Py.py2int(weekday.__getattr__("hasData")));
        assertEquals("Holiday", holiday.__getattr__("title").toString());
        assertEquals("[('', '00')]", hour(holiday, 6));
        assertEquals("[]", hour(holiday, 5));

        PyObject remarks = env.__getattr__("remarkdict");
        // The ";; (255, 0)" line becomes the second element of the pair stored for the remark a.
        assertEquals("('Rapid', ('255', '0'))", remarks.__finditem__("a").toString());
        assertEquals("('Local', None)", remarks.__finditem__("b").toString());
        // "a= 20" splits into ('a', '=') and (' ', '20').
        assertEquals("[('Central', [('a', '='), (' ', '20')])]", env.__getattr__("stationlist").toString());
    }

    @Test
    public void tableWithoutHourLinesHasNoData() {
        // "7:" with no minutes leaves hour 7 empty, so hasData stays 0.
        PyObject table = parse("[MON]\n#Closed\n7:\n")[0].__getitem__(1);
        assertEquals("[]", hour(table, 7));
        assertEquals(0, Py.py2int(table.__getattr__("hasData")));
    }

    @Test
    public void japaneseNamesComeBackAsMs932Bytes() throws Exception {
        String name = "\u5e73\u65e5";
        PyObject[] parsed = parse("#" + name + "\n$" + name + ": a10\n");
        // The expected value is the name's MS932 bytes with each byte held as one char.
        String bytes = new String(name.getBytes("MS932"), "ISO-8859-1");
        assertEquals(bytes, parsed[0].__getitem__(0).__getattr__("title").toString());
        assertEquals(bytes, parsed[1].__getattr__("stationlist").__getitem__(0).__getitem__(0).toString());
    }

    @Test
    public void mainLoadsTheModule() throws Exception {
        tblparser.main(new String[0]);
    }
}
