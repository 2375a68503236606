/*
 * Checks the UserOption operation, which opens a form for setting an entity's options. It covers
 * which form that is for a list view, a form view and a mobile view, and the caption and custom
 * parameters that form gets. It also covers the close callback that refreshes a list. Each show
 * flag depends on how many operation keys of each type the entity has. The helper entity() puts
 * demo_bill into the static EntityMetadataCache, replacing any entry from an earlier call, so each
 * test registers it before calling run().
 */
package kd.bos.form.operate.formop;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.parameter.ParameterShowParameter;

class UserOptionTest {
    private static final String ENTITY = "demo_bill";
    private static final String TPL = "bos_useroptiontpl";
    /**
     * The position in this array is the position in entity's keysOfType argument, so {1, 1, 1, 2}
     * means one key each of new, save and submit and two of audit.
     */
    private static final String[] TYPES = {"new", "save", "submit", "audit"};
    /**
     * This order fixes the order in which eachFlagNeedsExactlyOneKeyOfBothTypes compares the flags
     * with its expected strings.
     */
    private static final String[] FLAGS = {"showsaveandnew", "showsaveandsubmit", "showsubmitandnew", "showsubmitandaudit"};

    /** Registers the entity with its user option and, for each type in TYPES, that many operation keys. */
    private static void entity(String userOption, int... keysOfType) {
        MainEntityType type = new MainEntityType(ENTITY, userOption);
        for (int t = 0; t < keysOfType.length; t++) {
            for (int k = 0; k < keysOfType[t]; k++) {
                // Keys are the type plus a counter, so two audit keys become audit0 and audit1,
                // both mapped to the type audit.
                type.getOperations().put(TYPES[t] + k, TYPES[t]);
            }
        }
        EntityMetadataCache.register(type);
    }

    /** Runs the operation as the host does for the options button, and returns what the view shows. */
    private static List<FormShowParameter> run(FormView view) {
        UserOption operation = new UserOption();
        // The options operation is expected to give no operation result and to need no selected
        // rows.
        assertNull(view.invokeOperation(operation, "useroption", "选项"));
        assertFalse(operation.needSelectData());
        return view.getShownForms();
    }

    @Test
    void captionExtendsOnlyTheDefaultName() {
        UserOption operation = new UserOption();
        // The caption "选项" is extended to "选项配置", while any other caption, such as "列表选项", is kept
        // as given.
        operation.initialize(new FormView(ENTITY), ENTITY, "useroption", "选项");
        assertEquals("选项配置", operation.getOperateName().getDefaultItem());
        operation.initialize(new FormView(ENTITY), ENTITY, "useroption", "列表选项");
        assertEquals("列表选项", operation.getOperateName().getDefaultItem());
    }

    @Test
    void templateOptionFromListShowsModalParameterForm() {
        // Two audit keys make showsubmitandaudit false, while the other three flags stay true.
        entity(null, 1, 1, 1, 2);
        List<FormShowParameter> shown = run(new ListView(ENTITY, TPL));
        FormShowParameter form = shown.get(0);
        assertEquals(1, shown.size());
        assertInstanceOf(ParameterShowParameter.class, form);
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals(TPL, form.getFormId());
        assertEquals("选项", form.getCaption());
        // Besides the four flags, given as the strings "true" or "false", the template gets the
        // bound entity and the operation type.
        assertEquals(Map.of("bindformid", ENTITY, "optype", "useroption", "showsaveandnew", "true", "showsaveandsubmit", "true",
                "showsubmitandnew", "true", "showsubmitandaudit", "false"), form.getCustomParams());
        assertEquals(UserOption.class.getName(), form.getCloseCallBack().getClassName());
        assertEquals("listoption", form.getCloseCallBack().getActionId());
    }

    @Test
    void customOptionFromFormViewGetsOnlyBindFormId() {
        // A custom user option replaces the template as the form id. It gets neither the caption
        // nor the flags.
        entity("demo_myoption");
        FormShowParameter form = run(new FormView(ENTITY)).get(0);
        assertEquals("demo_myoption", form.getFormId());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertNull(form.getCaption());
        assertEquals(Map.of("bindformid", ENTITY), form.getCustomParams());
        assertEquals("listoption", form.getCloseCallBack().getActionId());
    }

    @Test
    void mobileViewShowsTipAndOpensNothing() {
        // The user option is set here, so the empty result comes from the mobile view alone.
        entity(TPL, 1, 1, 1, 1);
        MobileFormView view = new MobileFormView(ENTITY);
        assertTrue(run(view).isEmpty());
        assertEquals(List.of("移动端暂不支持本操作。"), view.getTips());
    }

    @Test
    void missingOptionShowsErrorAndOpensNothing() {
        // Without a user option the error text depends on the view: the list view reports the list
        // option and the form view the user option.
        entity(null);
        ListView list = new ListView(ENTITY, null);
        assertTrue(run(list).isEmpty());
        assertEquals(List.of("列表选项未设置。"), list.getErrors());
        FormView view = new FormView(ENTITY);
        assertTrue(run(view).isEmpty());
        assertEquals(List.of("用户选项未设置。"), view.getErrors());
    }

    @Test
    void closingOptionFormRefreshesOnlyTheList() throws Exception {
        entity("demo_myoption");
        ListView list = new ListView(ENTITY, "demo_myoption");
        // Closing the option form with null return data refreshes the list once. The form view's
        // close only has to not throw.
        list.close(run(list).get(0), null);
        assertEquals(1, list.getRefreshCount());
        FormView view = new FormView(ENTITY);
        assertDoesNotThrow(() -> view.close(run(view).get(0), null));
    }

    @Test
    void eachFlagNeedsExactlyOneKeyOfBothTypes() {
        // keys of new, save, submit, audit -> showsaveandnew, showsaveandsubmit, showsubmitandnew, showsubmitandaudit
        Object[][] cases = {
                {new int[]{0, 0, 0, 0}, "false false false false"},
                {new int[]{1, 1, 1, 1}, "true true true true"},
                {new int[]{2, 1, 1, 1}, "false true false true"},
                {new int[]{1, 2, 1, 1}, "false false true true"},
                {new int[]{1, 1, 2, 1}, "true false false false"},
                {new int[]{1, 1, 1, 2}, "true true true false"},
                {new int[]{1, 0, 1, 1}, "false false true true"}};
        // A flag is true only when both of its types have exactly one key. For {2, 1, 1, 1}, the
        // two new keys make showsaveandnew and showsubmitandnew false. For {1, 0, 1, 1}, the
        // missing save key turns off both flags that pair with save.
        for (Object[] c : cases) {
            entity(null, (int[]) c[0]);
            Map<String, Object> params = run(new ListView(ENTITY, TPL)).get(0).getCustomParams();
            assertEquals(List.of(((String) c[1]).split(" ")), Stream.of(FLAGS).map(params::get).toList(), (String) c[1]);
        }
    }
}
