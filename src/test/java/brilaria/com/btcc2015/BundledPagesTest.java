/*
 * Checks the HTML pages bundled under html/Japanese and html/English. Both languages must hold the
 * same page names, the shared script and each language's four stylesheets must exist, and every
 * name in OPENED must be present. Every query link found in a page must name a bundled page, and
 * where the link carries an anchor after a colon, an element with that id must exist. pages walks
 * the asset tree to build a map from page name to page text, and the single test checks each
 * language in turn.
 */
package brilaria.com.btcc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import manager.FMNSettingManager.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BundledPagesTest {

    /**
     * Page names relative to a language folder, without the .html suffix. The Key constants are
     * used as they stand, and the four checklists are written out.
     */
    private static final String[] OPENED = {Key.HTML_FILE_NAME_INFORMATION, Key.HTML_FILE_NAME_PREFACE,
            Key.HTML_FILE_NAME_DEFINITION_OF_EXTRAHEPATIC_BILIARY_TRAC, Key.HTML_FILE_NAME_GENERAL_PRINCIPLES,
            Key.HTML_FILE_NAME_FULL_TEXT, Key.HTML_FILE_NAME_MEMBER, "contents1/checkList", "contents2/checkList",
            "contents3/checkList", "contents4/checkList"};

    /**
     * Group 1 is the link kind and group 2 is its target, up to the closing quote of the
     * attribute. For example, ?acher=fullText:sec2" gives acher and fullText:sec2.
     */
    private static final Pattern LINK = Pattern.compile("\\?(link|checklist|acher|checkListAcher)=([^\"]*)\"");

    private final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    /**
     * Recursively collects the .html files under folder + name. Keys are paths relative to folder
     * with the suffix removed, such as fullText/detailContents. A file has no children in
     * assets.list, which is how a leaf is told apart from a folder; a leaf not ending in .html is
     * skipped.
     */
    private Map<String, String> pages(String folder, String name) throws IOException {
        Map<String, String> pages = new TreeMap<>();
        String[] children = assets.list(folder + name);
        if (children.length == 0 && name.endsWith(".html")) {
            try (InputStream in = assets.open(folder + name)) {
                pages.put(name.replace(".html", ""), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        for (String child : children) {
            // At the top level name is empty, so the child is used alone and no leading slash
            // appears in the key.
            pages.putAll(pages(folder, name.isEmpty() ? child : name + "/" + child));
        }
        return pages;
    }

    @Test
    public void everyOpenedPageIsBundledInBothLanguagesAndItsLinksLeadToPages() throws IOException {
        Map<String, String> japanese = pages("html/Japanese/", "");
        // Both languages must bundle exactly the same set of page names.
        assertEquals(japanese.keySet(), pages("html/English/", "").keySet());
        // open throws IOException when the asset is missing, so opening and closing it serves as
        // an existence check.
        assets.open("html/js/page.js").close();
        for (String language : new String[] {"Japanese", "English"}) {
            for (String css : new String[] {"small", "default", "large", "pdf"}) {
                assets.open("html/" + language + "/css/" + css + ".css").close();
            }
            Map<String, String> pages = pages("html/" + language + "/", "");
            for (String opened : OPENED) {
                assertTrue(language + " " + opened, pages.containsKey(opened));
            }
            for (Map.Entry<String, String> page : pages.entrySet()) {
                Matcher link = LINK.matcher(page.getValue());
                while (link.find()) {
                    // The target is either name or name:anchor.
                    String[] target = link.group(2).split(":");
                    // The link kind picks the suffix appended to the target folder. link takes
                    // HTML_CONTENTS, checklist takes HTML_CONTENTS_CHECKLIST, and acher and
                    // checkListAcher both take HTML_CONTENTS_DETAIL.
                    String name = target[0] + (link.group(1).equals("link") ? Key.HTML_CONTENTS
                            : link.group(1).equals("checklist") ? Key.HTML_CONTENTS_CHECKLIST : Key.HTML_CONTENTS_DETAIL);
                    assertTrue(page.getKey() + " -> " + name, pages.containsKey(name));
                    if (target.length > 1) {
                        // The anchor must appear as an id attribute followed directly by a title
                        // attribute, which is the exact form this check searches for.
                        assertTrue(name + "#" + target[1], pages.get(name).contains("id=\"" + target[1] + "\" title=\""));
                    }
                }
            }
        }
    }
}
