/*
 * Checks the flex property edit form, run through the stub host. When a stored property loads, the
 * display and manual type fields are filled, and extra display items are shown only for some value
 * types and sources. Picking, clearing and resetting a filter condition are covered, as are the
 * checks and written JSON on save. The flex metadata caches are cleared after save, submit and
 * audit. storeSources() fills the static data store and metadata registry once for all tests. The
 * flex caches are static too and are seeded by the tests that read them.
 */
package kd.bos.form.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.flex.FlexFormMetaUtils;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class FlexPropertyEditTest {
    /**
     * Stored JSON of a manual text type; loading it gives manuallyvaltype "1" and datamaxlen 50.
     */
    private static final String VARCHAR = "{\"type\":\"varchar\",\"length\":50}";
    /**
     * Stored JSON of a manual decimal type; loading it gives manuallyvaltype "2" and fills
     * precision, scale and both bounds.
     */
    private static final String DECIMAL = "{\"type\":\"decimal\",\"precision\":10,\"scale\":2,\"max\":100.5,\"min\":0}";

    @BeforeAll
    static void storeSources() {
        for (String number : List.of("bd_plain", "bd_tree", "bos_org", "bd_dept", "bos_assistantdata_detail",
                "bd_version", "bd_master", "bd_nonumber", "bd_noname")) {
            // The row's primary key is its number, so a base data field that holds such a row
            // compares equal to the number in values().
            BusinessDataServiceHelper.save("bos_entityobject", new DynamicObject(number, "number", number));
            // Only bd_tree and bd_dept get an inherit path other than "x". With value type 3 or 1,
            // those are the sources other than bos_org for which extraItemsShown is expected to be
            // true.
            BusinessDataServiceHelper.save("bos_formmeta", new DynamicObject("m_" + number, "number", number, "inheritpath",
                    Map.of("bd_tree", "x,b0d31cea000001ac", "bd_dept", "x,73f9bf0200001dac").getOrDefault(number, "x")));
        }
        // bd_nonumber has no number property and bd_noname an empty name property, which
        // saveRefusesSourceWithoutNumberOrNameField needs; all three keep master id type 1.
        EntityMetadataCache.register(new BasedataEntityType("bd_plain", "number", "name", "masterid", 1));
        EntityMetadataCache.register(new BasedataEntityType("bd_nonumber", null, "name", "masterid", 1));
        EntityMetadataCache.register(new BasedataEntityType("bd_noname", "number", "", "masterid", 1));
    }

    /** Opens the form as the host does and loads a stored property with these values. */
    private static FormView edit(Object... keyValues) throws Exception {
        FormView view = FormView.open("bos_flexpropertyedit");
        // The row's primary key is "p1", and keyValues holds names and values in turn, as the
        // DynamicObject constructor reads them.
        view.load(new DynamicObject("p1", keyValues));
        return view;
    }

    private static OperationResult run(FormView view, String operateKey) {
        // The operation's caption is its key, so the form sees "save", "submit" and so on as both.
        return view.invokeOperation(new DefaultDynamicFormOperate(), operateKey, operateKey);
    }

    private static List<Object> values(FormView view, String... keys) {
        // Base data values are reduced to their primary key, so a loaded source row reads as its
        // number, for example "bd_plain".
        return Stream.of(keys).map(view.getModel()::getValue).map(v -> v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v).toList();
    }

    private static Map<?, ?> json(Object text) {
        return SerializationUtils.fromJsonString((String) text, Map.class);
    }

    private static boolean extraItemsShown(FormView view) {
        List<ComboItem> items = view.<ComboEdit>getControl("displayproperty").getComboItems();
        // True only when the combo has items and the visible ones include all of "4", "5" and "6";
        // a missing item list counts as not shown.
        return items != null && items.stream().filter(ComboItem::isItemVisible).map(ComboItem::getValue).toList()
                .containsAll(List.of("4", "5", "6"));
    }

    @Test
    void loadFillsDisplayAndManualTypeUnchanged() throws Exception {
        FormView view = edit("disprops", "3", "manuallydatatype", VARCHAR);
        // disprops "3" is copied to displayproperty. Loading the text type must leave the data
        // unchanged, so a plain close would not ask to save.
        assertEquals(List.of("3", "1", 50), values(view, "displayproperty", "manuallyvaltype", "datamaxlen"));
        assertFalse(view.getModel().isDataChanged());
        // The decimal bounds come back as BigDecimal because the model converts decimal fields.
        // The stored min of 0 equals BigDecimal.ZERO.
        assertEquals(List.of("2", 10, 2, new BigDecimal("100.5"), BigDecimal.ZERO),
                values(edit("manuallydatatype", DECIMAL), "manuallyvaltype", "precision", "scale", "maxvalue", "minvalue"));
    }

    @Test
    void loadShowsExtraDisplayItemsForAssistantTreeAndOrgSources() throws Exception {
        // Value type 2 shows the extra items whatever the source. bos_org shows them under value
        // type 1 but not under value type 3.
        assertTrue(extraItemsShown(edit("valuetype", "2", "valuesource", "bd_plain")));
        assertTrue(extraItemsShown(edit("valuetype", "3", "valuesource", "bd_tree")));
        assertTrue(extraItemsShown(edit("valuetype", "1", "valuesource", "bos_org")));
        assertTrue(extraItemsShown(edit("valuetype", "1", "valuesource", "bd_dept")));
        assertFalse(extraItemsShown(edit("valuetype", "1", "valuesource", "bd_plain")));
        assertFalse(extraItemsShown(edit("valuetype", "3", "valuesource", "bos_org")));
    }

    @Test
    void bindShowsFilterCondition() throws Exception {
        assertEquals(List.of("a"), values(edit("filtercondition", "a"), "filterdesc"));
    }

    @Test
    void clickOnFilterOpensConditionFormOnlyWithSource() throws Exception {
        // The tag, not the condition text, is what the condition form receives as filterjson, and
        // the source becomes baseformid.
        FormView view = edit("valuesource", "bd_plain", "filtercondition_tag", "t");
        view.getControl("filterdesc").click();
        FormShowParameter form = view.getShownForms().get(0);
        assertEquals("bos_flex_propcondition", form.getFormId());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals(Map.of("filterjson", "t", "baseformid", "bd_plain"), form.getCustomParams());
        // With no value source, clicking the filter field opens nothing.
        view = edit();
        view.getControl("filterdesc").click();
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    void chosenFilterFillsDescConditionAndTag() throws Exception {
        FormView view = edit("valuesource", "bd_plain", "filtercondition", "old");
        view.getControl("filterdesc").click();
        // Closing the condition form without data leaves the shown filter as it was loaded.
        view.close(view.getShownForms().get(0), null);
        assertEquals(List.of("old"), values(view, "filterdesc"));
        // The chosen display text goes into both filterdesc and filtercondition, and the chosen
        // value goes into the tag.
        view.close(view.getShownForms().get(0), Map.of("display", "a", "value", "t"));
        assertEquals(List.of("a", "a", "t"), values(view, "filterdesc", "filtercondition", "filtercondition_tag"));
    }

    @Test
    void clearingFilterDescClearsConditionAndTag() throws Exception {
        FormView view = edit("filtercondition", "a", "filtercondition_tag", "t");
        // Setting the description to an empty text fires a change that empties the condition and
        // its tag.
        view.getModel().setValue("filterdesc", "");
        assertEquals(List.of("", ""), values(view, "filtercondition", "filtercondition_tag"));
    }

    @Test
    void changingSourceResetsFilterAndSetsDisplayItems() throws Exception {
        FormView view = edit("valuetype", "1", "valuesource", "bd_plain", "filtercondition", "a", "filtercondition_tag", "t", "orgfunc", "o");
        // Under value type 1, changing the source empties the filter fields and orgfunc. It also
        // sets the extra display items by the new source: shown for bd_tree, hidden again for
        // bd_plain.
        view.getModel().setValue("valuesource", "bd_tree");
        assertEquals(List.of("", "", "", ""), values(view, "filterdesc", "filtercondition", "filtercondition_tag", "orgfunc"));
        assertTrue(extraItemsShown(view));
        view.getModel().setValue("valuesource", "bd_plain");
        assertFalse(extraItemsShown(view));
        // Under value type 2 the items stay shown, even when the source changes to bd_plain.
        view = edit("valuetype", "2", "valuesource", "bd_tree");
        view.getModel().setValue("valuesource", "bd_plain");
        assertTrue(extraItemsShown(view));
    }

    @Test
    void valueTypeTwoAloneShowsDisplayItems() throws Exception {
        FormView view = edit("valuetype", "1");
        // With no source set, value type 2 alone shows the items and value type 3 hides them.
        view.getModel().setValue("valuetype", "2");
        assertTrue(extraItemsShown(view));
        view.getModel().setValue("valuetype", "3");
        assertFalse(extraItemsShown(view));
    }

    @Test
    void saveSetsAssistantSourceAndWritesDisplayStyle() throws Exception {
        FormView view = edit("valuetype", "2");
        // Saving value type 2 sets the assistant data source and writes display style "2" to
        // disprops, with no display item chosen.
        assertNotNull(run(view, "save"));
        assertEquals(List.of("bos_assistantdata_detail", "2"), values(view, "valuesource", "disprops"));
        // A display item chosen before submit is what gets written to disprops.
        view.getModel().setValue("displayproperty", "5");
        assertNotNull(run(view, "submit"));
        assertEquals(List.of("5"), values(view, "disprops"));
    }

    @Test
    void saveRefusesSourceWithoutNumberOrNameField() throws Exception {
        for (String[] c : new String[][]{{"bd_nonumber", "编码"}, {"bd_noname", "名称"}}) {
            FormView view = edit("valuetype", "1", "valuesource", c[0]);
            // The cache is seeded so the test can show that a refused save leaves the flex cache
            // untouched.
            FlexEntityMetaUtils.CACHE.put("kept", c[0]);
            assertNull(run(view, "save"));
            // The message names the source number and the missing field, "编码" for the number field
            // or "名称" for the name field; the save gives no result.
            assertEquals(List.of(c[0] + "未定义" + c[1] + "字段，不能作为值来源。"), view.getErrors());
            assertFalse(FlexEntityMetaUtils.CACHE.isEmpty());
        }
    }

    @Test
    void saveWritesManualTextTypeAndOtherOperationsSkipIt() throws Exception {
        FormView view = edit("valuetype", "3");
        // Audit skips the manual type check, while submit refuses value type 3 without a manual
        // value type.
        assertNotNull(run(view, "audit"));
        assertNull(run(view, "submit"));
        assertEquals(List.of("请选择手工值类型。"), view.getErrors());
        view.getModel().setValue("manuallyvaltype", "1");
        view.getModel().setValue("datamaxlen", 80);
        assertNotNull(run(view, "save"));
        // A text type is written as varchar with the maximum length as its length.
        assertEquals(Map.of("type", "varchar", "length", 80), json(view.getModel().getValue("manuallydatatype")));
    }

    @Test
    void successfulSaveSubmitOrAuditClearsFlexCaches() throws Exception {
        FormView view = edit();
        for (String key : List.of("save", "submit", "audit", "unaudit")) {
            FlexEntityMetaUtils.CACHE.put("k", key);
            FlexFormMetaUtils.CACHE.put("k", key);
            // The result is ignored; only the cache state matters. Both caches are expected to be
            // empty after save, submit and audit, but not after unaudit.
            run(view, key);
            assertEquals(!key.equals("unaudit"), FlexEntityMetaUtils.CACHE.isEmpty() && FlexFormMetaUtils.CACHE.isEmpty(), key);
        }
    }

    @Test
    void manualTypeRoundTrip() throws Exception {
        for (String text : List.of(VARCHAR, DECIMAL)) {
            FormView view = edit("valuetype", "3", "manuallydatatype", text);
            assertNotNull(run(view, "save"));
            // Both sides are parsed to maps, so key order and spacing in the written JSON don't
            // matter, but each number must parse to the same Java type.
            assertEquals(json(text), json(view.getModel().getValue("manuallydatatype")));
        }
    }

    @Test
    void masterIdTypeTwoReplacesSourceQuietly() throws Exception {
        BasedataEntityType master = new BasedataEntityType("bd_master", "number", "name", "masterid", 2);
        // bd_master points on at bd_plain, so a second change event would replace it again.
        master.getProperties().put("masterid", new MasterBasedataProp("masterid", new BasedataEntityType("bd_plain", "", "", "", 1)));
        EntityMetadataCache.register(master);
        // Each case gives the master id type of bd_version, its masterid property and the source
        // expected after the change. Only type 2 together with a master base data property
        // pointing at bd_master swaps the source.
        Object[][] cases = {{2, new MasterBasedataProp("masterid", master), "bd_master"},
                {1, new MasterBasedataProp("masterid", master), "bd_version"}, {2, new DynamicProperty("masterid"), "bd_version"}};
        for (Object[] c : cases) {
            BasedataEntityType version = new BasedataEntityType("bd_version", "number", "name", "masterid", (int) c[0]);
            version.getProperties().put("masterid", (DynamicProperty) c[1]);
            // bd_version is registered again in each case, replacing the entry of the case before.
            EntityMetadataCache.register(version);
            FormView view = edit("filtercondition", "a");
            view.getModel().setValue("valuesource", "bd_version");
            // Getting bd_master rather than bd_plain shows that the swap raises no second change
            // event. The filter condition is emptied in every case.
            assertEquals(List.of(c[2], ""), values(view, "valuesource", "filtercondition"));
        }
    }

    @Test
    void decimalChecks() throws Exception {
        // precision, scale, max, min -> the error shown, or null when the type is written
        Object[][] cases = {{0, 0, null, null, "请录入整体精度。"}, {-1, 0, null, null, "精度不能小于0。"},
                {5, -1, null, null, "精度不能小于0。"}, {5, 5, null, null, "小数精度应小于整体精度。"},
                {5, 2, 1, 2, "最小值应小于等于最大值。"}, {5, 2, null, 3, null}, {5, 2, 1, 1, null}};
        FormView view = null;
        for (Object[] c : cases) {
            view = edit("valuetype", "3", "manuallyvaltype", "2", "precision", c[0], "scale", c[1], "maxvalue", c[2], "minvalue", c[3]);
            // A save gives a result exactly when it reports no error.
            assertEquals(c[4] == null, run(view, "save") != null);
            assertEquals(c[4] == null ? List.of() : List.of(c[4]), view.getErrors());
        }
        // The last case, with equal bounds, was written.
        assertEquals(Map.of("type", "decimal", "precision", 5, "scale", 2, "max", 1, "min", 1), json(view.getModel().getValue("manuallydatatype")));
    }
}
