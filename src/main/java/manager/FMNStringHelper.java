/*
 * Returns the text after the last slash of a path, such as "detailContents" for
 * "fullText/detailContents".
 */
package manager;

public class FMNStringHelper {

    private static final String COMPONENT = "/";

    public static String lastPathComponent(String fileName) {

        try {
            if (fileName.contains(COMPONENT)) {
                // split
                String[] strings = fileName.split(COMPONENT);
                // split drops trailing empty parts, so "a/b/" gives "b"; null input is caught and
                // returned as null.
                fileName = strings[strings.length - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

}
