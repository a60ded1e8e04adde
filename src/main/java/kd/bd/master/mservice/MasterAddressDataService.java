/*
 * Returns the addresses of suppliers or customers from bd_address as a JSON array string. Each
 * public method first checks the entity number and the key list, and returns a localized message
 * string instead of JSON when either check fails. It then loads addresses by owner id, optionally
 * only the default ones, and maps each record to a JSON object. In that object, timezone and
 * admindivision are wrapped as {"id": value}. Both results are plain strings, so a caller tells a
 * message from data by whether the text is a JSON array.
 */
package kd.bd.master.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description 获取供应商、客户地址数组的对外开放服务接口
 */
public class MasterAddressDataService {

    /**
     * A single field list is shared by both lookups and includes both supplier and customer
     * columns; each method writes only its own owner fields into the JSON.
     */
    private static final String QUERYVALUE =  "id,number,name,status,enable,admindivision,detailaddress,linkman,"
            + "phone,addemail,zipcode,timezone,invalid,default,issupplieradd,iscustomeradd,supplierid,customerid";

    /**
     * 根据（供应商的标识）和供应商主键，返回所有的供应商地址JSONString;
     * @param entityNumber（供应商实体标识）
     * @param pks （供应商的主键列表）
     * @param isdeafault（是否默认地址）
     * @return 供应商地址JSON字符串或提示信息
     */
    public String getSupplierAddress(String entityNumber, List<Long> pks, Boolean isdeafault) {
        String result = "";
        // Only the exact number "bd_supplier" passes; a null entityNumber also gets the message,
        // because equals is called on the literal.
        if (!("bd_supplier".equals(entityNumber))) {
            return ResManager.loadKDString("调用供应商地址接口，标识请传入供应商的标识。", "MasterAddressDataService_0", "bd-master-mservice", new Object[0]);
        }
        // A null or empty key list returns a message rather than an empty array.
        if(pks == null || pks.size() == 0) {
            result = ResManager.loadKDString("请传入供应商的主键。", "MasterAddressDataService_1", "bd-master-mservice", new Object[0]);
            return result;
        }
        List<QFilter> qfs = new ArrayList<>();
        qfs.add(new QFilter("supplierid", "in", pks));
        JSONObject addressJson = null, admindivision = null, timezone = null;
        JSONArray addressArray = new JSONArray();
        // Only Boolean.TRUE adds the default filter; null or FALSE returns all addresses of the
        // suppliers, not only the non-default ones.
        if (Boolean.TRUE.equals(isdeafault)) {
            qfs.add(new QFilter("default", "=", isdeafault));
        }
        DynamicObject[] addressList = BusinessDataServiceHelper.load("bd_address", QUERYVALUE, qfs.toArray(new QFilter[qfs.size()]));
        // With no matching addresses, the loop is skipped and the result is "[]".
        if ((addressList != null) && (addressList.length > 0)) {
            for (DynamicObject ad : addressList) {
                addressJson = new JSONObject();
                addressJson.put("id", ad.get("id"));
                addressJson.put("number", ad.get("number"));
                addressJson.put("name", ad.get("name"));
                addressJson.put("enable", ad.get("enable"));
                addressJson.put("status", ad.get("status"));
                addressJson.put("linkman", ad.get("linkman"));
                addressJson.put("phone", ad.get("phone"));
                addressJson.put("addemail", ad.get("addemail"));
                addressJson.put("zipcode", ad.get("zipcode"));
                // A new JSONObject is made for each record, so array entries never share a nested
                // timezone or admindivision object.
                timezone = new JSONObject();
                timezone.put("id", ad.get("timezone"));
                addressJson.put("timezone", timezone);
                addressJson.put("invalid", ad.get("invalid"));
                addressJson.put("default", ad.get("default"));
                addressJson.put("issupplieradd", ad.get("issupplieradd"));
                // supplierid is written as returned by get, which may be a loaded reference rather
                // than a bare key.
                addressJson.put("supplierid", ad.get("supplierid"));
                admindivision = new JSONObject();
                admindivision.put("id", ad.get("admindivision"));
                addressJson.put("admindivision", admindivision);
                addressJson.put("detailaddress", ad.get("detailaddress"));
                addressArray.add(addressJson);
            }
        }
        // The JSON array is serialized once, after all addresses have been added.
        result = addressArray.toJSONString();
        return result;
    }

    /**
     * 根据（客户的标识）和客户主键，返回所有的客户地址JSONString;
     * @param entityNumber（客户的实体标识）
     * @param pks （客户主键列表）
     * @param isdeafault（是否默认地址）
     * @return 客户地址JSON字符串或提示信息
     */
    public String getCustomerAddress(String entityNumber, List<Long> pks, Boolean isdeafault) {
        String result = "";
        // Same check as the supplier lookup, but only the exact number "bd_customer" is accepted.
        if (!("bd_customer".equals(entityNumber))) {
            return ResManager.loadKDString("调用客户地址接口，标识请传入客户的标识。", "MasterAddressDataService_2", "bd-master-mservice", new Object[0]);
        }
        // A null or empty customer key list returns a message rather than an empty array.
        if(pks == null || pks.size() == 0) {
            result = ResManager.loadKDString("请传入客户的主键。", "MasterAddressDataService_3", "bd-master-mservice", new Object[0]);
            return result;
        }
        List<QFilter> qfs = new ArrayList<>();
        qfs.add(new QFilter("customerid", "in", pks));
        JSONObject addressJson = null, admindivision = null, timezone = null;
        JSONArray addressArray = new JSONArray();
        // Only Boolean.TRUE limits the result to default addresses; null or FALSE returns every
        // address of the customers.
        if (Boolean.TRUE.equals(isdeafault)) {
            qfs.add(new QFilter("default", "=", isdeafault));
        }
        DynamicObject[] addressList = BusinessDataServiceHelper.load("bd_address", QUERYVALUE, qfs.toArray(new QFilter[qfs.size()]));
        if ((addressList != null) && (addressList.length > 0)) {
            for (DynamicObject ad : addressList) {
                addressJson = new JSONObject();
                addressJson.put("id", ad.get("id"));
                addressJson.put("number", ad.get("number"));
                addressJson.put("name", ad.get("name"));
                addressJson.put("enable", ad.get("enable"));
                addressJson.put("status", ad.get("status"));
                addressJson.put("linkman", ad.get("linkman"));
                addressJson.put("phone", ad.get("phone"));
                addressJson.put("addemail", ad.get("addemail"));
                addressJson.put("zipcode", ad.get("zipcode"));
                timezone = new JSONObject();
                timezone.put("id", ad.get("timezone"));
                addressJson.put("timezone", timezone);
                addressJson.put("invalid", ad.get("invalid"));
                addressJson.put("default", ad.get("default"));
                // The customer flag and owner fields take the place of the supplier ones; the rest
                // of the mapping matches getSupplierAddress.
                addressJson.put("iscustomeradd", ad.get("iscustomeradd"));
                addressJson.put("customerid", ad.get("customerid"));
                admindivision = new JSONObject();
                admindivision.put("id", ad.get("admindivision"));
                addressJson.put("admindivision", admindivision);
                addressJson.put("detailaddress", ad.get("detailaddress"));
                addressArray.add(addressJson);
            }
        }
        result = addressArray.toJSONString();
        return result;
    }

}
