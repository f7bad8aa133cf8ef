PRAGMA user_version = 4;

CREATE TABLE navs(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, type TEXT, icon TEXT, url TEXT, category_id INTEGER);
CREATE TABLE nav_categories(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, index_num INTEGER);
CREATE TABLE custom_navs(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT, type TEXT, icon TEXT, url TEXT, index_num INTEGER, status INTEGER);
CREATE TABLE searchs(_id INTEGER PRIMARY KEY AUTOINCREMENT, search VARCHAR(100) UNIQUE NOT NULL, date LONG, is_system BOOLEAN DEFAULT 0);
CREATE TABLE search_suggestion_cache(_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT NOT NULL, content TEXT, url TEXT);
CREATE TABLE users(_id INTEGER PRIMARY KEY AUTOINCREMENT, nick TEXT, token TEXT, avatar TEXT, type INTEGER, description TEXT, followers_count INTEGER DEFAULT 0, followings_count INTEGER DEFAULT 0, notices_count INTEGER DEFAULT 0, forward_count INTEGER DEFAULT 0, like_count INTEGER DEFAULT 0, favorites_count INTEGER DEFAULT 0, tags_count INTEGER DEFAULT 0, timelines_count INTEGER DEFAULT 0);
CREATE TABLE user_binds(_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, source TEXT, uid TEXT, access_token TEXT, access_token_secret TEXT);
CREATE TABLE user_tags(_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, tag_id INTEGER, tag_name TEXT, index_num INTEGER);
CREATE TABLE default_tags(_id INTEGER PRIMARY KEY AUTOINCREMENT, tag_id INTEGER, name TEXT, popular INTEGER, recommand INTEGER);
CREATE TABLE bookmarks(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, visits INTEGER DEFAULT 0, date LONG, created LONG, bookmark INTEGER DEFAULT 0, favicon BLOB);
CREATE TABLE url_histories(_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, url TEXT, discover_id INTEGER, liked INTEGER, recommanded INTEGER);

INSERT INTO default_tags(tag_id, name, popular, recommand) VALUES
 (1, '科技', 1, 1), (2, '设计', 1, 1), (3, '美食', 1, 0), (4, '旅行', 1, 0),
 (5, '电影', 1, 1), (6, '音乐', 1, 0), (7, '读书', 1, 0), (8, '体育', 1, 0);

INSERT INTO nav_categories(_id, name, index_num) VALUES (1, '新闻', 1), (2, '视频', 2), (3, '购物', 3);

INSERT INTO navs(name, code, type, icon, url, category_id) VALUES
 ('新闻', 'news', 'web', '', 'http://news.example/', 1),
 ('体育', 'sports', 'web', '', 'http://sports.example/', 1),
 ('财经', 'finance', 'web', '', 'http://finance.example/', 1),
 ('视频', 'video', 'web', '', 'http://video.example/', 2),
 ('电影', 'movie', 'web', '', 'http://movie.example/', 2),
 ('音乐', 'music', 'web', '', 'http://music.example/', 2),
 ('购物', 'shop', 'web', '', 'http://shop.example/', 3),
 ('团购', 'tuan', 'web', '', 'http://tuan.example/', 3);

INSERT INTO custom_navs(name, code, type, icon, url, index_num, status) VALUES
 ('新闻', 'news', 'web', '', 'http://news.example', 1, 1),
 ('视频', 'video', 'web', '', 'http://video.example', 2, 1),
 ('购物', 'shop', 'web', '', 'http://shop.example', 3, 1);

INSERT INTO searchs(search, date, is_system) VALUES ('天气', 0, 1), ('新闻', 0, 1);
