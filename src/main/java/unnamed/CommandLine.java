/*
 * Collects command-line arguments as an ordered string list, with chainable appends (ints stored
 * as decimal text), an array form, and a joined form that puts a space before each argument, e.g.
 * " -i a".
 */
package unnamed;

import java.util.ArrayList;

public class CommandLine extends ArrayList<String> {

    public CommandLine appendArg(String arg) {
        add(arg);
        return this;
    }

    public CommandLine appendArg(int arg) {
        add(arg + "");
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String s : this) {
            builder.append(" ").append(s);
        }
        return builder.toString();
    }

    public String[] toStringArray() {
        return toArray(new String[size()]);
    }
}
