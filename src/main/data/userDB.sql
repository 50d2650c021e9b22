-- The user database userDB.db: the user's own data, kept apart from the language package.
-- The build turns this file into the asset userDB.db, which SplashActivity copies to
-- <mainDBextractionPath>userDB.db on first run. Read and written by utils/DatabaseUtils.java;
-- on an app update DatabaseUtils.addTable / migrateSchema create the tables an older copy lacks,
-- taking their definitions from this schema.
-- Seed rows: one user category (user_cat) and one language package to buy (package_detail) only.
-- The UI texts (key_text) are copied from the package's app_messages when the package is set up
-- (DatabaseUtils.setupDatabase) and when the base language changes.

-- UI texts of the current base language (getKeyTextMap / saveImages)
CREATE TABLE [key_text] (
  [msg_key] VARCHAR(255) NOT NULL PRIMARY KEY,
  [msg_text] TEXT);

-- word-of-the-day categories: cat_name = English category name, status 1 = taken for the word of the day
CREATE TABLE [user_category] (
  [cat_id] INTEGER NOT NULL PRIMARY KEY,
  [cat_name] VARCHAR(255),
  [display_name] VARCHAR(255),
  [status] INTEGER,
  [flag] INTEGER);

-- favourite words (EduBank): key_id = word (set) id; is_sync 1 = stored in the cloud
CREATE TABLE [key_tag] (
  [tag_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
  [user_cat_id] INTEGER,
  [key_id] INTEGER UNIQUE,
  [db_name] VARCHAR(255),
  [is_sync] INTEGER DEFAULT 0);

-- the user's own categories (staples)
CREATE TABLE [user_cat] (
  [user_cat_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
  [user_cat_text] VARCHAR(255),
  [db_name] VARCHAR(255));
-- one of the user's own quick-list categories of the sample package (renamed or deleted in the quick list)
INSERT INTO user_cat (user_cat_id, user_cat_text, db_name) VALUES (1, 'My words', 'pkg_iLP_ldprodlangpkg');

-- languages stored after a purchase; is_active 1 = the selected one
CREATE TABLE [language] (
  [key_type_id] INTEGER NOT NULL PRIMARY KEY,
  [language_name] VARCHAR(255) COLLATE NOCASE,
  [key_code] VARCHAR(255),
  [is_active] INTEGER DEFAULT 0);

-- target and base languages with the time each was first used (milliseconds)
CREATE TABLE [target_language] (
  [language_name] VARCHAR(255) COLLATE NOCASE PRIMARY KEY,
  [launch_date] VARCHAR(255));

CREATE TABLE [base_language] (
  [language_name] VARCHAR(255) COLLATE NOCASE PRIMARY KEY,
  [launch_date] VARCHAR(255));

-- audio packages: isUpdated 0 = a download is wanted
CREATE TABLE [installed_audio_package] (
  [language_name] VARCHAR(255) COLLATE NOCASE PRIMARY KEY,
  [isUpdated] boolean DEFAULT 0);

-- game high scores
CREATE TABLE [high_score] (
  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
  [category] INTEGER,
  [game] INTEGER,
  [score] REAL);

-- language packages, installed (1) or to buy (0)
CREATE TABLE [package_detail] (
  [product_id] VARCHAR(255) NOT NULL PRIMARY KEY,
  [name] VARCHAR(255),
  [db_name] VARCHAR(255),
  [version] VARCHAR(255),
  [type] VARCHAR(255),
  [icon_path] VARCHAR(255) DEFAULT '',
  [description] VARCHAR(255) DEFAULT '',
  [installed] INTEGER DEFAULT 0);
INSERT INTO package_detail VALUES ('com.mediaagility.valleyoflanguages.ldprodlangpkg2', 'Learn Turkish: Travel', 'pkg_iLP_ldprodlangpkg2', '1',
  'language', '', 'Words for the journey. Airports, hotels and directions.', 0);

-- other apps of the maker (cross promotion, flyers)
CREATE TABLE [app_detail] (
  [app_id] INTEGER NOT NULL PRIMARY KEY,
  [app_name] VARCHAR(255),
  [icon_url] VARCHAR(255),
  [app_url] VARCHAR(255),
  [fact_file] VARCHAR(255),
  [featured] VARCHAR(255),
  [flyer_url] VARCHAR(255),
  [featured_interval] INTEGER,
  [fact_file_interval] INTEGER,
  [flyer_interval] INTEGER,
  [is_featured] INTEGER,
  [is_fact_file] INTEGER,
  [is_flyer] INTEGER);

-- apps whose flyer the user opened
CREATE TABLE [app_list] (
  [app_id] INTEGER,
  [app_name] VARCHAR(255),
  [app_url] VARCHAR(255));

CREATE TABLE [cross_promotion] (   [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [appName] varchar(255),   [imageUrl] VARCHAR(255),   [storeUrl] VARCHAR(255),   [description] VARCHAR(255),   [featuredApp] INTEGER,   [downloads] VARCHAR(255),   [ratings] VARCHAR(255),   [productLine] VARCHAR(255),   [status] INTEGER);

-- contributions made offline; status 1 = sent
CREATE TABLE [contribution] (  [c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,   [title] varchar(255),   [imagePath] VARCHAR(255),   [audioPath] VARCHAR(255),   [post_details] VARCHAR(255),   [c_date] VARCHAR(255),   [product_line] VARCHAR(255),   [cat_name] VARCHAR(255),   [status] INTEGER);

-- words the user added or edited (no code of this source reads or writes them yet)
CREATE TABLE [add_db_words] (
  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
  [word] VARCHAR(255),
  [language] VARCHAR(255),
  [status] INTEGER);

CREATE TABLE [edit_db_words] (
  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
  [key_id] INTEGER,
  [word] VARCHAR(255),
  [language] VARCHAR(255),
  [status] INTEGER);
