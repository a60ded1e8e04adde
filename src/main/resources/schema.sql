-- The tables of the master-data app, with the columns its SQL names.
CREATE TABLE t_bd_customer (fid BIGINT, fnumber VARCHAR, fbizfunction VARCHAR, fbizpartnerid BIGINT, ftype VARCHAR DEFAULT ' ');
CREATE TABLE t_bd_customer_l (fpkid VARCHAR, fid BIGINT, flocaleid VARCHAR, fname VARCHAR, faddress VARCHAR, flinkman VARCHAR,
    fartificialperson VARCHAR, fregcapital VARCHAR, fbusinessterm VARCHAR, fbusinessscope VARCHAR);
CREATE TABLE t_bd_customer_b (fid BIGINT, fcountryid BIGINT, fpostalcode VARCHAR, fphone VARCHAR, ffax VARCHAR, furl VARCHAR,
    fsocietycreditcode VARCHAR, forgcode VARCHAR, fbizregisterno VARCHAR, ftxregisterno VARCHAR, finternalcompanyid BIGINT,
    festablishdate TIMESTAMP, fadmindivision VARCHAR);
CREATE TABLE t_bd_supplier (fid BIGINT, fbizfunction VARCHAR, fbizpartnerid BIGINT, ftype VARCHAR DEFAULT ' ');
CREATE TABLE t_bd_supplier_l (fpkid VARCHAR, fid BIGINT, flocaleid VARCHAR, faddress VARCHAR, flinkman VARCHAR,
    fartificialperson VARCHAR, fregcapital VARCHAR, fbusinessterm VARCHAR, fbusinessscope VARCHAR);
CREATE TABLE t_bd_supplier_b (fid BIGINT, fcountryid BIGINT, fpostalcode VARCHAR, fphone VARCHAR, ffax VARCHAR, furl VARCHAR,
    fsocietycreditcode VARCHAR, forgcode VARCHAR, fbizregisterno VARCHAR, ftxregisterno VARCHAR, finternalcompanyid BIGINT,
    festablishdate TIMESTAMP, fadmindivision VARCHAR);
CREATE TABLE t_bd_bizpartner (fid BIGINT, ftype VARCHAR, fcountryid BIGINT, fpostalcode VARCHAR, fphone VARCHAR, ffax VARCHAR,
    furl VARCHAR, fsocietycreditcode VARCHAR, forgcode VARCHAR, fbizregisterno VARCHAR, ftxregisterno VARCHAR,
    finternalcompanyid BIGINT, festablishdate TIMESTAMP, fadmindivision VARCHAR);
CREATE TABLE t_bd_bizpartner_l (fid BIGINT, flocaleid VARCHAR, faddress VARCHAR, flinkman VARCHAR, fartificialperson VARCHAR,
    fregcapital VARCHAR, fbusinessterm VARCHAR, fbusinessscope VARCHAR);

-- addresses of suppliers and customers; a customer's address has no supplier id and the reverse
CREATE TABLE t_bd_supplieraddress (fid BIGINT, fnumber VARCHAR, fcreateorg BIGINT, fsupplier BIGINT DEFAULT 0,
    fcustomer BIGINT DEFAULT 0, fsupplierid VARCHAR DEFAULT '', fcustomerid VARCHAR DEFAULT '', fdefault VARCHAR,
    fcreatetime TIMESTAMP, fmodifytime TIMESTAMP, fstatus VARCHAR, fenable VARCHAR, finvalid VARCHAR,
    fiscustomeradd VARCHAR, fdetailaddress VARCHAR);
CREATE TABLE t_bd_supplieraddress_l (fpkid VARCHAR, fid BIGINT, flocaleid VARCHAR, fname VARCHAR, fdetailaddress VARCHAR);
-- the customers' addresses of old, and their link to the address table
CREATE TABLE t_bd_customeraddress (fentryid BIGINT, fid BIGINT, fisdefault VARCHAR);
CREATE TABLE t_bd_customeraddress_l (fpkid VARCHAR, fentryid BIGINT, flocaleid VARCHAR, fname VARCHAR, faddress VARCHAR);
CREATE TABLE t_bd_customeradd (fentryid BIGINT, fid BIGINT, fseq INT, fcustomeraddress BIGINT);

CREATE TABLE t_bd_customergroup (fid BIGINT, fparentid BIGINT, fnumber VARCHAR, flongnumber VARCHAR);
CREATE TABLE t_bd_customergroup_l (fid BIGINT, flocaleid VARCHAR, fname VARCHAR, ffullname VARCHAR);
CREATE TABLE t_bd_suppliergroup (fid BIGINT, fparentid BIGINT, fnumber VARCHAR, flongnumber VARCHAR);
CREATE TABLE t_bd_suppliergroup_l (fid BIGINT, flocaleid VARCHAR, fname VARCHAR, ffullname VARCHAR);
CREATE TABLE t_bd_materialgroup (fid BIGINT, fcreateorgid BIGINT, fmasterid BIGINT, fparentid BIGINT, fstatus VARCHAR,
    fnumber VARCHAR, fcreatetime TIMESTAMP, fmodifierid BIGINT, fispreset VARCHAR, fmodifytime TIMESTAMP,
    flongnumber VARCHAR, fstandardid BIGINT, fcreatorid BIGINT, fdisablerid BIGINT, flevel INT);
CREATE TABLE t_bd_materialgroup_l (fpkid VARCHAR, fid BIGINT, flocaleid VARCHAR, fname VARCHAR, ffullname VARCHAR,
    fdescription VARCHAR);

CREATE TABLE t_bd_material_s (fid BIGINT, fmaterialtype VARCHAR);
CREATE TABLE t_bd_mtsserviceattribute (fpkid BIGINT, fid BIGINT, fbasedataid BIGINT);
CREATE TABLE t_bd_taxrate (fid BIGINT, fcountry BIGINT, ftaxationsys BIGINT DEFAULT 0);
CREATE TABLE t_bd_taxationsys (fid BIGINT, fcountryid BIGINT, fenable VARCHAR);
CREATE TABLE t_sec_user_e (fid BIGINT, freimburselevelid BIGINT DEFAULT 0);
CREATE TABLE t_er_reimbursesetting_rel (fid BIGINT, fuser BIGINT, freimburselevel BIGINT, fcompany BIGINT);
CREATE TABLE t_bas_billparameter (fformid VARCHAR, fdata VARCHAR);
CREATE TABLE t_meta_entitydesign (fnumber VARCHAR);
