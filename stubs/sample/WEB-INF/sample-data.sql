-- Sample rows of the stand-in host's database, loaded by the example into an empty database.
-- admin still has the default password trsadmin (stored as its SHA-256 digest).
INSERT INTO WCMUSER (USERID, USERNAME, PASSWORD, PASSWORDLEV) VALUES
	(1, 'admin', '12b3f5dbb6f2cdbf86baeb2aa66879ef5bd3d29046bc29299e25b5fbf07f06b2', 0);
INSERT INTO WCMWEBSITE (SITEID, SITENAME, SITETYPE, STATUS, DATAPATH, ROOTDOMAIN) VALUES
	(1, '省政府', 0, 0, 'gov', 'http://www.example.gov');
INSERT INTO WCMCHANNEL (CHANNELID, SITEID, CHNLNAME) VALUES (1, 1, '新闻');
INSERT INTO XWCMVIEWINFO (VIEWINFOID, VIEWNAME, VIEWDESC) VALUES
	(2, 'Article', '文章'), (39, 'GovInfo', '政府信息公开'), (43, 'GovInfo', '下级政府信息公开');
INSERT INTO WCMTEMPLATE (TEMPID, TEMPNAME, TEMPTEXT, VISUAL, FOLDERID) VALUES
	(1, 'visualHome', '<html><head><title>首页</title></head><body>visual</body></html>', 1, 1),
	(2, 'plainHome', '<html><head><title>普通</title></head><body>plain</body></html>', 0, 1);
INSERT INTO WCMMASTER (MASTERID, MNAME, FILENAME, MASTERTYPE) VALUES (1, '首页母版', 'MA2020010100001.zip', 1);
INSERT INTO WCMWIDGET (WIDGETID, WNAME) VALUES (1, '导航'), (2, '图片新闻');
