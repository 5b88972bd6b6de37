#!/usr/bin/env python3
"""Writes the app's two data files:
- src/main/res/raw/eclass: the database seed that SQLiteHelper.copyDatabaseFile copies to fclass.db.
  It is at version 1, so SQLiteHelper.onUpgrade creates the tables from the beans; it holds the one
  table that no upgrade step creates (tb_source_data, bean SourceData).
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


def fresh(path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.exists(path):
        os.remove(path)
    return sqlite3.connect(path)


def main():
    db = fresh(EC_SEED)
    db.executescript(
        "CREATE TABLE tb_source_data (liveId VARCHAR PRIMARY KEY, size BIGINT, localUrl VARCHAR,"
        " useTime BIGINT, isCache INTEGER);"
        "PRAGMA user_version = 1;")
    db.close()

    db = fresh(NATION_DB)
    db.execute("CREATE TABLE nationCode (ChineseCountryName TEXT, EnglishCountryName TEXT, NationCode TEXT)")
    db.executemany("INSERT INTO nationCode VALUES (?, ?, ?)", NATIONS)
    db.commit()
    db.close()


if __name__ == "__main__":
    main()
