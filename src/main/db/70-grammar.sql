-- The grammar entry of "Others": its title in the native language and its address without the scheme (the app adds
-- "http://" and hands it to the browser).
INSERT INTO tblGrammarData (native_lan_code, target_lan_code, grammar_title, grammar_url) VALUES ('EN', 'ZH', 'Chinese grammar', 'www.publisher.example/grammar/EN/ZH.htm');
INSERT INTO tblGrammarData (native_lan_code, target_lan_code, grammar_title, grammar_url) VALUES ('DE', 'ZH', 'Chinesische Grammatik', 'www.publisher.example/grammar/DE/ZH.htm');
