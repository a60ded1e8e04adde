/*
 * Registers a sales order type whose auxpty flex field is tied to material, and saves three
 * auxiliary properties with value ranges for material masterid 500. Each test opens the F7 list of
 * a flex item through FlexBasedataServiceImpl.beforeFlexItemF7. openF7 builds the order, the field
 * editor and the list parameter, and returns the filter the service left on the list. listed runs
 * that filter over bos_assistantdata_detail and returns the matching ids. The data saved once in
 * the @BeforeAll method is shared by all tests, and none of them changes it.
 */
package kd.bd.master.mservice;

import static java.util.Collections.singleton;
import static kd.bd.master.mservice.Host.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.FormView;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The F7 list of an auxiliary property of a sales order's material (masterid 500), as the form engine opens it.
 */
class FlexBasedataServiceImplTest {

    @BeforeAll
    static void formMaterialPropertiesAndValueRanges() {
        // The flex property is registered before any order is built, so the form engine can tie
        // auxpty to material; every property key below begins with $$auxpty__.
        EntityMetadataCache.register(new MainEntityType("sm_salorder", new FlexProp("auxpty", "material")));
        save("bd_auxproperty", "id", 600L, "flexfield", "color");
        save("bd_auxproperty", "id", 601L, "flexfield", "size");
        save("bd_auxproperty", "id", 602L, "flexfield", "grade");
        // Ranges are given as pairs of value id and enable flag. Color (600) has 701 and 702
        // enabled and 703 disabled. Size (601) has 711 enabled and 712 disabled. Grade (602) has
        // only 721, which is disabled, so grade has no enabled value.
        valueRange(600L, 701L, true, 702L, true, 703L, false);
        valueRange(601L, 711L, true, 712L, false);
        valueRange(602L, 721L, false);
        // All values except 702 are in group 800. Value 704 is in group 800 but in no range. Value
        // 702 is enabled for color but is in group 801. Together they show that range and group
        // each narrow the list.
        for (long id : new long[] { 701L, 703L, 704L, 711L, 712L, 721L }) {
            save("bos_assistantdata_detail", "id", id, "group", 800L);
        }
        save("bos_assistantdata_detail", "id", 702L, "group", 801L);
    }

    /**
     * Reads two arguments at a time, so valuesAndEnable must have an even length; an odd count
     * throws ArrayIndexOutOfBoundsException on the last pair. Every range is saved for material
     * 500 only.
     */
    private static void valueRange(Long property, Object... valuesAndEnable) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (int i = 0; i < valuesAndEnable.length; i += 2) {
            DynamicObject entry = new DynamicObject("bd_auxptyvalue_entry");
            entry.set("auxptyvalueid", valuesAndEnable[i]);
            entry.set("isenable", valuesAndEnable[i + 1]);
            entries.add(entry);
        }
        save("bd_auxptyvalue", "material", 500L, "auxpty", property, "entryentity", entries);
    }

    /** Opens the F7 list of the field; answers the filter the list is given. */
    private static QFilter openF7(boolean assistant, DynamicProperty property, Object masterid) {
        DynamicObject order = new DynamicObject("sm_salorder");
        // With a null masterid the order has no material at all, which the last test uses.
        if (masterid != null) {
            DynamicObject material = new DynamicObject("bd_material");
            material.set("masterid", masterid);
            order.set("material", material);
        }
        FormView view = new FormView(new DataModel(order));
        // The flag chooses which editor type the event carries, so the same service call is
        // checked for both field kinds.
        BasedataEdit edit = assistant ? new AssistantFlexEdit(view, property) : new BasedataEdit(view, property);
        // Whatever property is opened, the no-range tip quotes this caption, Colour.
        ListShowParameter list = new ListShowParameter("Colour", "bos_assistantdata_detail");
        new FlexBasedataServiceImpl().beforeFlexItemF7(new BeforeF7SelectEvent(edit, property, list));
        // The service writes its filter into the list parameter; a null here means it set none.
        return list.getListFilterParameter().getFilter();
    }

    private static Set<Object> listed(QFilter filter) {
        return BusinessDataServiceHelper.loadFromCache("bos_assistantdata_detail", filter.toArray()).keySet();
    }

    @Test
    void assistantItemListsEnabledValuesInRangeAndGroup() {
        // Only 701 is listed: 702 is in group 801, 703 is disabled and 704 is outside the range.
        assertEquals(singleton(701L),
                listed(openF7(true, new AssistantProp("$$auxpty__color", "color", "800"), 500L)));
    }

    @Test
    void basedataItemListsEnabledValuesInRange() {
        // Value 712 is disabled, so only 711 is listed.
        assertEquals(singleton(711L),
                listed(openF7(false, new DynamicProperty("$$auxpty__size", "size"), 500L)));
    }

    @Test
    void tipWhenNoValueIsInRangeAndNothingWithoutMaterial() {
        // Grade's only value is disabled, so the list is empty and a tip is written to standard
        // error, where Host.stderr captures it for both editor kinds.
        String tip = Host.stderr(() -> assertTrue(listed(openF7(false, new DynamicProperty("$$auxpty__grade", "grade"), 500L)).isEmpty()));
        assertTrue(tip.contains("该物料下的“Colour”辅助属性值范围没设置"), tip);
        tip = Host.stderr(() -> assertTrue(listed(openF7(true, new AssistantProp("$$auxpty__grade", "grade", "800"), 500L)).isEmpty()));
        assertTrue(tip.contains("该物料下的“Colour”辅助属性值范围没设置"), tip);
        // Without a material, or with material 501, which has no ranges, the service is expected
        // to set no filter.
        assertNull(openF7(true, new AssistantProp("$$auxpty__color", "color", "800"), null));
        assertNull(openF7(false, new DynamicProperty("$$auxpty__size", "size"), 501L));
    }
}
