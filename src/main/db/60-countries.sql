-- Countries for the language quiz and Learn about the world (tblCountryLanguages).
-- id: the flag res/raw/f<id>.png (the first commit's R named f1..f222 and f301..f305); the emergency numbers
-- (assets/json/EmergencyNumbers.json) name the same flags by flag_id.
-- mainLanguageCode/mainLanguageName: the main language; allLanguageDesc: the codes of the other languages, space
-- separated, shown by the names other countries give them as their main language (codes no country has are left out).
-- continent: matched with LIKE against Africa, Asia, Oceania, Europe, North America, South America.
-- anthem/anthem_format: the anthem's title and the file type; the file <id>.<anthem_format> comes from the anthem host.
-- The quiz draws wrong answers from every country except those the code filters out (PT, FR, EN, ES, IT countries
-- other than Portugal, Brazil, France, United Kingdom, United States of America, Spain, Argentina and Italy).
INSERT INTO tblCountryLanguages (id, countryName, mainLanguageCode, allLanguageDesc, capital, mainLanguageName, latitude, longitude, utc, daylightSavingTime, anthem, anthem_format, continent) VALUES
(9, 'Argentina', 'ES', '', 'Buenos Aires', 'Spanish', -34.6, -58.4, 'UTC-3', '', 'Himno Nacional Argentino', 'mp3', 'South America'),
(12, 'Australia', 'EN', '', 'Canberra', 'English', -35.3, 149.1, 'UTC+10', 'UTC+11', 'Advance Australia Fair', 'mp3', 'Oceania'),
(30, 'Brazil', 'PT', '', 'Brasília', 'Portuguese', -15.8, -47.9, 'UTC-3', '', 'Hino Nacional Brasileiro', 'mp3', 'South America'),
(38, 'Canada', 'EN', 'FR', 'Ottawa', 'English', 45.4, -75.7, 'UTC-5', 'UTC-4', 'O Canada', 'mp3', 'North America'),
(44, 'China', 'ZH', '', 'Beijing', 'Chinese', 39.9, 116.4, 'UTC+8', '', 'March of the Volunteers', 'mp3', 'Asia'),
(63, 'Egypt', 'AR', '', 'Cairo', 'Arabic', 30.0, 31.2, 'UTC+2', 'UTC+3', 'Bilady, Bilady, Bilady', 'mp3', 'Africa'),
(68, 'Ethiopia', 'AM', 'EN', 'Addis Ababa', 'Amharic', 9.0, 38.7, 'UTC+3', '', 'March Forward, Dear Mother Ethiopia', 'mp3', 'Africa'),
(73, 'France', 'FR', '', 'Paris', 'French', 48.9, 2.4, 'UTC+1', 'UTC+2', 'La Marseillaise', 'mp3', 'Europe'),
(80, 'Germany', 'DE', '', 'Berlin', 'German', 52.5, 13.4, 'UTC+1', 'UTC+2', 'Das Lied der Deutschen', 'mp3', 'Europe'),
(95, 'India', 'HI', 'EN', 'New Delhi', 'Hindi', 28.6, 77.2, 'UTC+5:30', '', 'Jana Gana Mana', 'mp3', 'Asia'),
(103, 'Italy', 'IT', '', 'Rome', 'Italian', 41.9, 12.5, 'UTC+1', 'UTC+2', 'Il Canto degli Italiani', 'mp3', 'Europe'),
(105, 'Japan', 'JA', '', 'Tokyo', 'Japanese', 35.7, 139.7, 'UTC+9', '', 'Kimigayo', 'mp3', 'Asia'),
(109, 'Kenya', 'SW', 'EN', 'Nairobi', 'Swahili', -1.3, 36.8, 'UTC+3', '', 'Ee Mungu Nguvu Yetu', 'mp3', 'Africa'),
(133, 'Mexico', 'ES', '', 'Mexico City', 'Spanish', 19.4, -99.1, 'UTC-6', '', 'Himno Nacional Mexicano', 'mp3', 'North America'),
(164, 'Peru', 'ES', 'QU AY', 'Lima', 'Spanish', -12.0, -77.0, 'UTC-5', '', 'Himno Nacional del Perú', 'mp3', 'South America'),
(170, 'Russia', 'RU', '', 'Moscow', 'Russian', 55.8, 37.6, 'UTC+3', '', 'State Anthem of the Russian Federation', 'mp3', 'Europe, Asia'),
(176, 'Samoa', 'SM', 'EN', 'Apia', 'Samoan', -13.8, -171.8, 'UTC+13', '', '', '', 'Oceania'),
(190, 'Spain', 'ES', '', 'Madrid', 'Spanish', 40.4, -3.7, 'UTC+1', 'UTC+2', 'Marcha Real', 'mp3', 'Europe'),
(197, 'Switzerland', 'DE', 'FR IT RM', 'Bern', 'German', 46.9, 7.4, 'UTC+1', 'UTC+2', 'Swiss Psalm', 'mp3', 'Europe'),
(211, 'United Kingdom', 'EN', '', 'London', 'English', 51.5, -0.1, 'UTC+0', 'UTC+1', 'God Save the King', 'mp3', 'Europe'),
(212, 'United States of America', 'EN', 'ES', 'Washington, D.C.', 'English', 38.9, -77.0, 'UTC-5', 'UTC-4', 'The Star-Spangled Banner', 'mp3', 'North America');
