-- What the download screens fetch. The hosts are placeholders; the server setting (fiftylanguages.server) sends the
-- requests to the server stand-in, which builds each zip from its name (stubs/server/com/miletor/server/ServerStandIn.java).

-- Bilingual lesson audio (Download bilingual audios): <NATIVE><TARGET>-all.zip; the screen derives the parts -010.zip ... -100.zip.
-- Each zip holds <NATIVE><TARGET>###.mp3, kept as LESSONS_<NATIVE><TARGET>###.mp3.
INSERT INTO tblLessonFileUrls (targetLanCode, nativeLanCode, targetLanName, nativeLanName, url) VALUES ('ZH', 'EN', '中文', 'English', 'http://audio-files.example/50languages/lessons/ENZH-all.zip');
INSERT INTO tblLessonFileUrls (targetLanCode, nativeLanCode, targetLanName, nativeLanName, url) VALUES ('ZH', 'DE', '中文', 'Deutsch', 'http://audio-files.example/50languages/lessons/DEZH-all.zip');

-- The alphabet of ZH: the 23 pinyin initials, three pictures each. <CODE>-<count>-audios.zip holds 01.mp3 ... 23.mp3,
-- <CODE>-<count>x<pictures>-images.zip holds 01a.png 01b.png 01c.png ...; both are kept as alphabet_ZH<entry> in ZH/.
INSERT INTO tblAlphabetInfo (langageCode, charCount, imageCount, images, audios) VALUES ('ZH', 23, 3, 'http://audio-files.example/50languages/alphabet/ZH-23x3-images.zip', 'http://audio-files.example/50languages/alphabet/ZH-23-audios.zip');
INSERT INTO tblAlphabets (languageCode, alphabet_number, phonetics) VALUES
	('ZH', 1, 'b [bō]'), ('ZH', 2, 'p [pō]'), ('ZH', 3, 'm [mō]'), ('ZH', 4, 'f [fō]'), ('ZH', 5, 'd [dē]'), ('ZH', 6, 't [tē]'),
	('ZH', 7, 'n [nē]'), ('ZH', 8, 'l [lē]'), ('ZH', 9, 'g [gē]'), ('ZH', 10, 'k [kē]'), ('ZH', 11, 'h [hē]'), ('ZH', 12, 'j [jī]'),
	('ZH', 13, 'q [qī]'), ('ZH', 14, 'x [xī]'), ('ZH', 15, 'zh [zhī]'), ('ZH', 16, 'ch [chī]'), ('ZH', 17, 'sh [shī]'), ('ZH', 18, 'r [rī]'),
	('ZH', 19, 'z [zī]'), ('ZH', 20, 'c [cī]'), ('ZH', 21, 's [sī]'), ('ZH', 22, 'y [yī]'), ('ZH', 23, 'w [wū]');
