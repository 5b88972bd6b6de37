#!/usr/bin/env python3
"""Writes the app's two data files:
- src/main/res/raw/eclass: the database seed that SQLiteHelper.copyDatabaseFile copies to fclass.db:
  the tables of the beans (columns as their @DatabaseField fields) at the helper's version, 13.
  A column added to a bean is added here too.
- src/main/assets/nationcode.db: the country calling codes that NationCodeManager reads.
Run from the project root: python3 tools/make_databases.py
"""
import os
import sqlite3

EC_SEED = "src/main/res/raw/eclass"
NATION_DB = "src/main/assets/nationcode.db"

NATIONS = [
    ("美国", "United States", "1"), ("加拿大", "Canada", "1"), ("英国", "United Kingdom", "44"),
    ("法国", "France", "33"), ("德国", "Germany", "49"), ("意大利", "Italy", "39"),
    ("西班牙", "Spain", "34"), ("俄罗斯", "Russia", "7"), ("日本", "Japan", "81"),
    ("韩国", "Korea", "82"), ("新加坡", "Singapore", "65"), ("马来西亚", "Malaysia", "60"),
    ("泰国", "Thailand", "66"), ("越南", "Vietnam", "84"), ("印度", "India", "91"),
    ("澳大利亚", "Australia", "61"), ("新西兰", "New Zealand", "64"), ("巴西", "Brazil", "55"),
    ("阿根廷", "Argentina", "54"), ("墨西哥", "Mexico", "52"), ("埃及", "Egypt", "20"),
    ("南非", "South Africa", "27"), ("荷兰", "Netherlands", "31"), ("瑞士", "Switzerland", "41"),
    ("瑞典", "Sweden", "46"), ("中国香港", "Hong Kong", "852"), ("中国澳门", "Macao", "853"),
    ("中国台湾", "Taiwan", "886"), ("菲律宾", "Philippines", "63"), ("印度尼西亚", "Indonesia", "62"),
]

ID_ONLY = ["tb_announcement", "tb_auth_code", "tb_cache_lecture", "tb_command", "tb_company", "tb_friend",
           "tb_live_record", "tb_my_photo", "tb_push_message", "tb_push_message_num", "tb_remind",
           "tb_user_event_state", "tb_video_file", "tb_circle_message", "tb_new_friend_message"]

SEED_SQL = """
CREATE TABLE `user` (`userId` VARCHAR PRIMARY KEY, `telephone` VARCHAR, `password` VARCHAR,
  `nickName` VARCHAR, `openid` VARCHAR, `loginName` VARCHAR, `loginType` INTEGER, `offlineTime` BIGINT,
  `name` VARCHAR, `organization` VARCHAR, `introduce` VARCHAR, `office` VARCHAR, `job` VARCHAR,
  `identityCheckFlag` INTEGER, `adminFlag` INTEGER, `teacherFlag` INTEGER, `menuList` VARCHAR,
  `organizationId` INTEGER);
CREATE TABLE `tbl_res` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `fileSize` BIGINT, `downloadedSize` BIGINT,
  `liveId` INTEGER);
CREATE TABLE `tb_courseware` (`id` VARCHAR PRIMARY KEY, `folderId` VARCHAR, `sourceId` VARCHAR, `name` VARCHAR,
  `parentId` VARCHAR, `type` INTEGER, `isSelected` BOOLEAN, `chooseNum` INTEGER, `oriSize` BIGINT,
  `page` INTEGER, `publishurl` VARCHAR);
CREATE TABLE `tb_courseware_save` (`id` VARCHAR PRIMARY KEY, `folderId` VARCHAR, `sourceId` VARCHAR,
  `name` VARCHAR, `parentId` VARCHAR, `type` INTEGER, `isSelected` BOOLEAN, `chooseNum` INTEGER,
  `oriSize` BIGINT, `page` INTEGER, `publishurl` VARCHAR, `state` INTEGER);
CREATE TABLE `tb_cloud_document` (`id` VARCHAR PRIMARY KEY, `name` VARCHAR, `number` INTEGER,
  `userId` VARCHAR, `parentFolderId` INTEGER, `path` VARCHAR, `state` INTEGER, `progress` INTEGER, `size` BIGINT);
CREATE TABLE `tb_teach_lecture` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userId` INTEGER, `coverurl` VARCHAR,
  `name` VARCHAR, `description` VARCHAR, `classifyId` INTEGER, `classifyname` VARCHAR, `tagname` VARCHAR);
CREATE TABLE `tb_source_data` (`liveId` VARCHAR PRIMARY KEY, `size` BIGINT, `localUrl` VARCHAR,
  `useTime` BIGINT, `isCache` INTEGER);
""" + "".join("CREATE TABLE `%s` (`id` INTEGER PRIMARY KEY AUTOINCREMENT);\n" % t for t in ID_ONLY) + """
PRAGMA user_version = 13;
"""


def fresh(path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def main():
    db = fresh(EC_SEED)
    db.executescript(SEED_SQL)
    db.close()

    db = fresh(NATION_DB)
    db.execute("CREATE TABLE nationCode (ChineseCountryName TEXT, EnglishCountryName TEXT, NationCode TEXT)")
    db.executemany("INSERT INTO nationCode VALUES (?, ?, ?)", NATIONS)
    db.commit()
    db.close()


if __name__ == "__main__":
    main()
