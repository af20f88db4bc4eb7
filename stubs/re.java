// Stand-in for Python's re module, which jythonc compiled in beside tblparser and which no
// registry serves for Jython 2.2.1. Only what tblparser calls: re.compile(pattern), and on its
// result match(s) and findall(s), with groups() on a match. java.util.regex does the matching;
// what comes back are Python values (str, tuple, list, None).
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.python.core.Py;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.core.PyTuple;

public class re {
    private final Pattern pattern;

    private re(String pattern) {
        // only \n ends a line for ".", as in Python
        this.pattern = Pattern.compile(pattern, Pattern.UNIX_LINES);
    }

    /**
     * Patterns use java.util.regex syntax, so Python-only forms such as (?P<name>...) throw here,
     * where Python's re accepts them.
     */
    public static re compile(String pattern) {
        return new re(pattern);
    }

    // anchored at the start of s only; None when it fails
    public Object match(String s) {
        Matcher m = pattern.matcher(s);
        if (!m.lookingAt())
            return Py.None;
        return new Match(groups(m, Py.None));
    }

    // every non-overlapping match: the group where there is one, a tuple of the groups where several
    // (tblparser's patterns all have groups)
    public PyList findall(String s) {
        // With no groups, Python's findall gives the whole matched text; this stub gives an empty
        // tuple per match.
        PyList list = new PyList(new PyObject[] {}
            );
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            if (m.groupCount() == 1)
                list.append(groups(m, Py.EmptyString).__getitem__(0));
            else
                list.append(groups(m, Py.EmptyString));
        }
        return list;
    }

    private static PyTuple groups(Matcher m, PyObject unmatched) {
        PyObject[] groups = new PyObject[m.groupCount()];
        for (int i = 0; i < groups.length; i++) {
            String group = m.group(i + 1);
            groups[i] = group == null ? unmatched : new PyString(group);
        }
        return new PyTuple(groups);
    }

    public static class Match {
        private final PyTuple groups;

        Match(PyTuple groups) {
            this.groups = groups;
        }

        public PyTuple groups() {
            return groups;
        }
    }
}
