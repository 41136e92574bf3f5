// Part of the stand-in shop server for tests and the start command (the real servers can't be had).
package bpm.sushibox.stubs;

import bpm.sushibox.stubs.StandInServer.ApiError;
import bpm.sushibox.stubs.StandInServer.Call;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Catalog side of the commerce API: shop infos, product lists (filters, sort, paging, keyword
 * search), products and variants, option values, the widgets' aggregate request, the geo
 * endpoints and the product and settings images.
 */
final class CatalogApi {

    private static final String FRONT = "/commerceapi/v1.3/front";

    private final ShopData mData;

    CatalogApi(ShopData data) {
        mData = data;
    }

    void addRoutes(StandInServer server) {
        server.route("GET", FRONT + "/front_url/{wz}", call -> mData.infos);
        server.route("GET", FRONT + "/front_url/{wz}/item_by_slug/{slug}", call ->
                mData.variantJson(ShopData.defaultVariant(productOr404(mData.productBySlug(call.arg(1)))), true));
        server.route("GET", FRONT + "/front_url/{wz}/item_by_slug/{slug}/variant/{id}", call ->
                variantOf(productOr404(mData.productBySlug(call.arg(1))), call.arg(2)));
        server.route("GET", FRONT + "/{wz}/items/", call -> list(call.query, call.nextPageBase()));
        server.route("GET", FRONT + "/{wz}/items/{id}/", call ->
                variantBySelection(productOr404(mData.product(call.arg(1))), call.params("option")));
        server.route("GET", FRONT + "/{wz}/items/{id}/variant/{vid}/", call ->
                variantOf(productOr404(mData.product(call.arg(1))), call.arg(2)));
        server.route("GET", FRONT + "/{wz}/options/", call -> optionValues(call.param("option_names")));
        server.route("POST", FRONT + "/{wz}/aggregate/", call -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            for (Map.Entry<String, Object> widget : call.json().entrySet()) {
                String url = (String) widget.getValue();
                Map<String, List<String>> query = new LinkedHashMap<>();
                Call.parseParams(url.contains("?") ? url.substring(url.indexOf('?') + 1) : null, query);
                answer.put(widget.getKey(), list(query, null).get("results"));
            }
            return answer;
        });
        server.route("GET", FRONT + "/shipping/countries/{wz}/", call -> {
            List<Object> countries = new ArrayList<>();
            for (Object country : Json.list(mData.seed.get("countries"))) {
                Map<String, Object> map = Json.map(country);
                countries.add(Json.obj("id", map.get("country_code"), "country_code", map.get("country_code"),
                        "country_name", map.get("country_name"), "nb_regions", Json.map(map.get("regions")).size()));
            }
            return Json.obj("results", countries);
        });
        server.route("GET", FRONT + "/geo/regions/{country}/", call -> {
            Map<String, Object> country = country(call.arg(0));
            List<Object> regions = new ArrayList<>();
            for (Map.Entry<String, Object> region : Json.map(country.get("regions")).entrySet()) {
                regions.add(regionJson(country, region.getKey()));
            }
            return Json.obj("results", regions);
        });
        server.route("GET", FRONT + "/geo/regions/{country}/{zip}/", call -> {
            Map<String, Object> country = country(call.arg(0));
            String found = null;
            int longest = 0;
            for (Map.Entry<String, Object> prefix : Json.map(country.get("zip_prefixes")).entrySet()) {
                if (call.arg(1).startsWith(prefix.getKey()) && prefix.getKey().length() > longest) {
                    found = (String) prefix.getValue();
                    longest = prefix.getKey().length();
                }
            }
            if (found == null) {
                throw new ApiError(404, 2040, "shop_error_region_not_found", "No region for zip code " + call.arg(1));
            }
            return regionJson(country, found);
        });
        server.route("GET", "/images/{name}", this::image);
        // Images the shop's settings name (widget backgrounds, collection pictures)
        server.route("GET", "/media/settings/{name}", this::image);
    }

    private static Map<String, Object> productOr404(Map<String, Object> product) {
        if (product == null) {
            throw new ApiError(404, 2010, "shop_error_product_not_found", "No such product");
        }
        return product;
    }

    private Map<String, Object> variantOf(Map<String, Object> product, String variantId) {
        for (Object variant : ShopData.variantsOf(product)) {
            if (Json.str(Json.map(variant).get("id")).equals(variantId)) {
                return mData.variantJson(Json.map(variant), true);
            }
        }
        throw new ApiError(404, 2011, "shop_error_variant_not_found", "No variant " + variantId + " in this product");
    }

    /**
     * The variant with every selected option value ("optionId:value"); the default variant
     * without selection.
     */
    private Map<String, Object> variantBySelection(Map<String, Object> product, List<String> selection) {
        if (selection.isEmpty()) {
            return mData.variantJson(ShopData.defaultVariant(product), true);
        }
        for (Object variant : ShopData.variantsOf(product)) {
            if (matchesOptions(Json.map(variant), selection)) {
                return mData.variantJson(Json.map(variant), true);
            }
        }
        throw new ApiError(404, 2011, "shop_error_variant_not_found", "No variant with options " + selection);
    }

    /**
     * Each wanted value is "optionId:value" or a bare value (any option); values of one option
     * are alternatives, different options must all match.
     */
    private static boolean matchesOptions(Map<String, Object> variant, List<String> wanted) {
        Map<String, Object> options = Json.map(variant.get("options"));
        Map<String, Boolean> matchedByOption = new LinkedHashMap<>();
        for (String value : wanted) {
            int colon = value.indexOf(':');
            String optionId = colon >= 0 ? value.substring(0, colon) : "*";
            String expected = colon >= 0 ? value.substring(colon + 1) : value;
            boolean matches = false;
            for (Map.Entry<String, Object> option : options.entrySet()) {
                matches |= (optionId.equals("*") || optionId.equals(option.getKey()))
                        && expected.equalsIgnoreCase(String.valueOf(option.getValue()));
            }
            matchedByOption.merge(optionId, matches, Boolean::logicalOr);
        }
        return !matchedByOption.containsValue(false);
    }

    /**
     * Values of each comma-separated parameter, all occurrences together: collection=1,3 and
     * collection=1&collection=3 give the same list.
     */
    private static List<String> values(Map<String, List<String>> query, String name) {
        List<String> values = new ArrayList<>();
        for (String value : query.getOrDefault(name, new ArrayList<>())) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }

    private static boolean containsAny(Object listed, List<String> wanted) {
        for (Object item : Json.list(listed)) {
            if (wanted.contains(Json.str(item))) {
                return true;
            }
        }
        return false;
    }

    /**
     * One page of products (one variant each): the matching products in the asked order, with
     * the total count and, when more follow, the next page's address.
     */
    Map<String, Object> list(Map<String, List<String>> query, String nextPageBase) {
        List<String> collections = values(query, "collection");
        List<String> tags = values(query, "tag");
        List<String> options = values(query, "option");
        List<String> keywords = values(query, "keyword");
        double priceMin = Json.num(first(query, "price_inf"), Double.NEGATIVE_INFINITY);
        double priceMax = Json.num(first(query, "price_sup"), Double.POSITIVE_INFINITY);

        List<Map<String, Object>> found = new ArrayList<>();
        for (Object productObject : mData.products) {
            Map<String, Object> product = Json.map(productObject);
            String text = (product.get("title") + " " + product.get("summary") + " " + product.get("tags")).toLowerCase(Locale.ROOT);
            boolean keep = (collections.isEmpty() || containsAny(product.get("collections"), collections))
                    && (tags.isEmpty() || containsAny(product.get("tags"), tags));
            for (String keyword : keywords) {
                keep &= text.contains(keyword.toLowerCase(Locale.ROOT));
            }
            Map<String, Object> chosen = null;
            for (Object variantObject : ShopData.variantsOf(product)) {
                Map<String, Object> variant = Json.map(variantObject);
                double price = ShopData.price(variant);
                if (keep && price >= priceMin && price <= priceMax && (options.isEmpty() || matchesOptions(variant, options))
                        && (chosen == null || ShopData.stock(chosen) == 0 && ShopData.stock(variant) != 0)) {
                    chosen = variant;
                }
            }
            if (chosen != null) {
                found.add(chosen);
            }
        }

        String sort = first(query, "sort") != null ? first(query, "sort").toLowerCase(Locale.ROOT) : "";
        Comparator<Map<String, Object>> byPrice = Comparator.comparingDouble(ShopData::price);
        Comparator<Map<String, Object>> byTitle = Comparator.comparing(variant -> ((String) product(variant).get("title")).toLowerCase(Locale.ROOT));
        Comparator<Map<String, Object>> byDate = Comparator.comparing(variant -> (String) product(variant).get("created_at"));
        switch (sort) {
            case "price_asc": found.sort(byPrice); break;
            case "price_desc": found.sort(byPrice.reversed()); break;
            case "title_asc": found.sort(byTitle); break;
            case "title_desc": found.sort(byTitle.reversed()); break;
            case "last_added": found.sort(byDate.reversed()); break;
            default: break;
        }

        List<Object> results = new ArrayList<>();
        for (Map<String, Object> variant : found) {
            results.add(mData.variantJson(variant, false));
        }
        return ShopData.page(results, first(query, "page"), first(query, "per_page"), mData.perPage, nextPageBase);
    }

    private Map<String, Object> product(Map<String, Object> variant) {
        return mData.productOfVariant.get(Json.str(variant.get("id")));
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values != null && !values.isEmpty() && !values.get(0).isEmpty() ? values.get(0) : null;
    }

    /**
     * Values of the named options across the catalog ("option_names" holds option ids, comma
     * separated), in catalog order.
     */
    private Map<String, Object> optionValues(String optionNames) {
        Map<String, Object> results = new LinkedHashMap<>();
        for (String name : optionNames != null ? optionNames.split(",") : new String[0]) {
            List<Object> values = new ArrayList<>();
            for (Object product : mData.products) {
                for (Object option : Json.list(Json.map(product).get("options"))) {
                    if (name.trim().equals(Json.map(option).get("id")) || name.trim().equals(Json.map(option).get("name"))) {
                        for (Object value : Json.list(Json.map(option).get("values"))) {
                            if (!values.contains(value)) {
                                values.add(value);
                            }
                        }
                    }
                }
            }
            results.put(name.trim(), values);
        }
        return Json.obj("results", results);
    }

    private Map<String, Object> country(String code) {
        for (Object country : Json.list(mData.seed.get("countries"))) {
            if (code.equalsIgnoreCase((String) Json.map(country).get("country_code"))) {
                return Json.map(country);
            }
        }
        throw new ApiError(404, 2041, "shop_error_country_not_found", "No shipping to country " + code);
    }

    private static Map<String, Object> regionJson(Map<String, Object> country, String regionCode) {
        return Json.obj("id", regionCode, "country_code", country.get("country_code"), "country_name", country.get("country_name"),
                "region_code", regionCode, "region_name", Json.map(country.get("regions")).get(regionCode));
    }

    /**
     * The image file; with json=1 its size instead, as {"stat": "ok", "pict": {"input_size": "64x64"}}.
     * The format and width parameters of the app are accepted and the original is served.
     */
    private Object image(Call call) {
        Path file = mData.imagesDir.resolve(call.arg(0)).normalize();
        if (!file.startsWith(mData.imagesDir) || !Files.isRegularFile(file)) {
            throw new ApiError(404, 1404, "shop_error_not_found", "No image " + call.arg(0));
        }
        try {
            byte[] png = Files.readAllBytes(file);
            if ("1".equals(call.param("json"))) {
                // Width and height are the first two big-endian ints of the IHDR chunk (bytes 16-23)
                int width = ((png[16] & 0xff) << 24) | ((png[17] & 0xff) << 16) | ((png[18] & 0xff) << 8) | (png[19] & 0xff);
                int height = ((png[20] & 0xff) << 24) | ((png[21] & 0xff) << 16) | ((png[22] & 0xff) << 8) | (png[23] & 0xff);
                return Json.obj("stat", "ok", "pict", Json.obj("input_size", width + "x" + height));
            }
            return png;
        } catch (IOException e) {
            throw new ApiError(500, 1500, "shop_error_generic", e.getMessage());
        }
    }
}
