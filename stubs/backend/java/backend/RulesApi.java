/*
 * Part of the backend stand-in (see Backend.java): the rules pages that the app's Rules screen opens in
 * its web view, https://quabelia.example/androidapp/mobile/page/<Page>/<language> (service rules, terms
 * and conditions, privacy policy, licences), as HTML in the language chosen in the app's Settings; a
 * language without its own text gets the English one. An unknown page answers 404 (no such route).
 * Data: the table "rule_pages" (stubs/backend/data/rules.json), one row a page in one language: page,
 * language, html.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class RulesApi {

    private static final String PAGES = "/androidapp/mobile/page/";
    /** The codes the app's Settings can store, and "" before the user has chosen one. */
    private static final String[] LANGUAGES = {"en", "bn", "hi", ""};

    private RulesApi() {
    }

    static void register() {
        for (String page : new String[]{"ServiceRules", "TermsCondition", "PrivacyPolicy", "Licenses"}) {
            for (String language : LANGUAGES) {
                Backend.route(PAGES + page + "/" + language, req -> {
                    JsonObject row = row(page, language);
                    if (row == null) row = row(page, "en");
                    return row == null ? Backend.status(404, "{\"error\":\"no such page\"}") : Backend.str(row, "html");
                });
            }
        }
    }

    /** The page's row in that language, or null. */
    private static JsonObject row(String page, String language) {
        synchronized (Backend.data()) {
            for (JsonElement e : Backend.table("rule_pages")) {
                JsonObject row = e.getAsJsonObject();
                if (page.equals(Backend.str(row, "page")) && language.equals(Backend.str(row, "language"))) return row;
            }
            return null;
        }
    }
}
