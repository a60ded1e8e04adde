/*
 * Narrows the F7 selection list of a flex sub-field to the auxiliary property values that are
 * enabled for the material the flex field is bound to. beforeFlexItemF7 runs the base handling
 * first and then dispatches on the control type of the event source. Each handler takes the flex
 * property name from the field name, reads the material from the flex field's base property, finds
 * the bd_auxproperty record by the control's alias, and collects the enabled value ids from
 * bd_auxptyvalue. The assistant-data branch also keeps only ids that belong to the property's
 * assistant-data group. Both handlers put an "id in" filter on the list parameter and show a tip
 * when the id set is empty.
 */
package kd.bd.master.mservice;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.field.AssistantFlexEdit;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FlexBasedataServiceImpl extends AbstractFlexBasedataService {

    @Override
    public void beforeFlexItemF7(BeforeF7SelectEvent e) {
        // The base handling runs before the type-specific branches, which then set the list
        // filter; a source of any other type gets only the base handling.
        super.beforeFlexItemF7(e);
        if (e.getSource() instanceof AssistantFlexEdit) {
            handleAssistantFlexEdit(e);
        } else if (e.getSource() instanceof BasedataEdit) {
            handleBaseDataEditEvent(e);
        }
    }

    /**
     * Builds the list filter for an assistant-data flex item: enabled value ids for the material,
     * intersected with the detail ids of the property's assistant-data group.
     */
    private void handleAssistantFlexEdit(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // The field name must hold "__" at index 2 or later; for example, "f_xyz__abc" has "__" at
        // 5, so substring(2, 5) gives "xyz".
        String relKey = key.substring(2, key.indexOf("__"));// 去掉前两位前缀，截取到“__”之前的部分
        AssistantFlexEdit assistantFlexEdit = (AssistantFlexEdit) e.getSource();
        // 所属实体名
        String name = assistantFlexEdit.getView().getModel().getDataEntity(true).getDataEntityType().getName();
        MainEntityType entitytype = EntityMetadataCache.getDataEntityType(name);
        // relKey must name a FlexProp on the owning entity, because its base property key is read
        // without a check.
        FlexProp p = (FlexProp) entitytype.findProperty(relKey);
        String basePropertyKey = p.getBasePropertyKey();
        // The base property holds the material reference; with no material chosen yet, the list is
        // left with only the base filtering.
        DynamicObject materialScmc = (DynamicObject) assistantFlexEdit.getView().getModel().getValue(basePropertyKey);
        if (materialScmc == null) {
            // 如果物料未加载，直接返回
            return;
        }
        // 物料主数据主键
        Object materialmasterid = materialScmc.get("masterid");
        // masterid may arrive either as a loaded reference or as a raw key, so it is reduced to
        // the primary key before it is used in the filter.
        if (materialmasterid instanceof DynamicObject) {
            materialmasterid = ((DynamicObject) materialmasterid).getPkValue();
        }
        String assistantFlexEditAliasName = assistantFlexEdit.getProperty().getAlias();
        // 根据字段代码找基础资料的标识
        DynamicObject bd_auxproperty = BusinessDataServiceHelper.loadSingle("bd_auxproperty", "id", new QFilter("flexfield", "=", assistantFlexEditAliasName).toArray());

        QFilter filter = new QFilter("material", "=", materialmasterid);
        filter.and("auxpty", "=", bd_auxproperty.getPkValue());// 辅助属性
        // Only the two entry fields read in the loop below are loaded.
        DynamicObject[] auxptyValues = BusinessDataServiceHelper.load("bd_auxptyvalue", "entryentity.auxptyvalueid,entryentity.isenable", filter.toArray());
        // When the material has no value range for this property, the method returns before any
        // filter is set.
        if (auxptyValues == null || auxptyValues.length == 0) {
            return;
        }
        // A set removes duplicate value ids when several records or entries name the same value.
        Set<Long> auxptyFilterId = new HashSet<>();
        for (DynamicObject auxptyValue : auxptyValues) {
            DynamicObjectCollection auxptyValueEntrys = auxptyValue.getDynamicObjectCollection("entryentity");
            for (DynamicObject auxptyValueEntry : auxptyValueEntrys) {
                // 获取所有被启用辅助属性值范围的主键
                if (auxptyValueEntry.getBoolean("isenable")) {
                    auxptyFilterId.add(auxptyValueEntry.getLong("auxptyvalueid"));
                }
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();

        //对辅助属性中组的范围进行判断
        String groupId = ((AssistantProp) e.getProperty()).getAsstTypeId();// 辅助属性组
        // The assistant type id must be a numeric string, or Long.parseLong throws.
        QFilter qFilterAssistantDataDetail = new QFilter("group", "=", Long.parseLong(groupId));
        DynamicObject[] assistantDataDetail = BusinessDataServiceHelper.load("bos_assistantdata_detail", "id", qFilterAssistantDataDetail.toArray());
        Set<Long> assistantDataDetailPK = new HashSet<>(assistantDataDetail.length);
        for (DynamicObject dynamicObject : assistantDataDetail) {
            assistantDataDetailPK.add((Long) dynamicObject.getPkValue());
        }
        Set<Long> setFinalQFilter = new HashSet<>();
        setFinalQFilter.addAll(auxptyFilterId);
        // retainAll keeps only ids in both sets; for example, enabled {1,2,3} and group details
        // {2,3,4} give {2,3}.
        setFinalQFilter.retainAll(assistantDataDetailPK);
        // An empty intersection shows the tip, but the filter below is still set, using the empty
        // set.
        if (setFinalQFilter.isEmpty()) {
            // The list caption fills the %1$s slot, so the message names the field being selected.
            assistantFlexEdit.getView().showTipNotification(String.format(ResManager.loadKDString("该物料下的“%1$s”辅助属性值范围没设置", "FlexBasedataServiceImpl_0", "bd-master-mservice", new Object[0]), listShowParameter.getCaption()));
        }
        QFilter auxptyFilter = new QFilter("id", "in", setFinalQFilter);
        listShowParameter.getListFilterParameter().setFilter(auxptyFilter);
    }

    /**
     * Same steps as the assistant-data handler, but without the group intersection: the list is
     * filtered directly by the enabled value ids for the material.
     */
    private void handleBaseDataEditEvent(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        // Same name rule as the assistant-data handler: "__" must appear at index 2 or later.
        String relKey = key.substring(2, key.indexOf("__"));// 去掉前两位前缀，截取到“__”之前的部分
        BasedataEdit baseDataEdit = (BasedataEdit) e.getSource();
        // 所属实体名
        String name = baseDataEdit.getView().getModel().getDataEntity(true).getDataEntityType().getName();
        MainEntityType entitytype = EntityMetadataCache.getDataEntityType(name);
        FlexProp p = (FlexProp) entitytype.findProperty(relKey);
        String basePropertyKey = p.getBasePropertyKey();
        DynamicObject materialScmc = (DynamicObject) baseDataEdit.getView().getModel().getValue(basePropertyKey);
        if (materialScmc == null) {
            // 如果物料未加载，直接返回
            return;
        }
        // 物料主数据主键
        Object materialmasterid = materialScmc.get("masterid");
        if (materialmasterid instanceof DynamicObject) {
            materialmasterid = ((DynamicObject) materialmasterid).getPkValue();
        }
        String baseDataEditAliasName = baseDataEdit.getProperty().getAlias();
        // 根据字段代码找基础资料的标识
        DynamicObject bd_auxproperty = BusinessDataServiceHelper.loadSingle("bd_auxproperty", "id", new QFilter("flexfield", "=", baseDataEditAliasName).toArray());

        QFilter filter = new QFilter("material", "=", materialmasterid);
        filter.and("auxpty", "=", bd_auxproperty.getPkValue());// 辅助属性
        DynamicObject[] auxptyValues = BusinessDataServiceHelper.load("bd_auxptyvalue", "entryentity.auxptyvalueid,entryentity.isenable", filter.toArray());
        // With no value range record, the method returns and no list filter is set.
        if (auxptyValues == null || auxptyValues.length == 0) {
            return;
        }
        Set<Long> auxptyFilterId = new HashSet<>();
        for (DynamicObject auxptyValue : auxptyValues) {
            DynamicObjectCollection auxptyValueEntrys = auxptyValue.getDynamicObjectCollection("entryentity");
            for (DynamicObject auxptyValueEntry : auxptyValueEntrys) {
                // 获取所有被启用辅助属性值范围的主键
                if (auxptyValueEntry.getBoolean("isenable")) {
                    auxptyFilterId.add(auxptyValueEntry.getLong("auxptyvalueid"));
                }
            }
        }
        ListShowParameter listShowParameter = (ListShowParameter) e.getFormShowParameter();

        // Records were found but none of their entries is enabled; the tip is shown and the
        // empty-set filter is still applied.
        if(auxptyFilterId.isEmpty()){
            baseDataEdit.getView().showTipNotification(String.format(ResManager.loadKDString("该物料下的“%1$s”辅助属性值范围没设置", "FlexBasedataServiceImpl_0", "bd-master-mservice", new Object[0]), listShowParameter.getCaption()));
        }
        QFilter auxptyFilter = new QFilter("id", "in", auxptyFilterId);
        listShowParameter.getListFilterParameter().setFilter(auxptyFilter);
    }
}
