-- The learning language (ZH) and the native languages, each name in its own language.
INSERT INTO tblLanguage (languageId, languageName, languageCode) VALUES (11, 'Deutsch', 'DE');
INSERT INTO tblLanguage (languageId, languageName, languageCode) VALUES (14, 'English', 'EN');
INSERT INTO tblLanguage (languageId, languageName, languageCode) VALUES (57, '中文', 'ZH');
