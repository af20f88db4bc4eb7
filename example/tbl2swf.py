# Example: turns a .tbl timetable into a SWF through tblparser and swfmaker3,
# doing the caller's part of tbl2swf and no more.
# usage: tbl2swf.py TBL BASE_SWF OUT_SWF [DAY]
import sys
from java import io
import tblparser
import swfmaker3

def load(module):
    d = {}
    module.moduleDictInit(d)
    return d

def main(args):
    tbl, base, out = args[:3]
    day = "MON"
    if len(args) > 3:
        day = args[3]

    reader = io.BufferedReader(io.InputStreamReader(io.FileInputStream(tbl), "MS932"))
    tables, env, days = load(tblparser)["TblParser"](reader).get()
    reader.close()
    table = tables[days[day]]

    swfvars = {"title": table.title}
    for hour in range(24):
        if table.inhour[hour]:
            swfvars["h%d" % hour] = " ".join([letter + minute for letter, minute in table.inhour[hour]])

    # FWS, version, file length, then the RECT, frame rate and frame count
    f = open(base, "rb")
    head = f.read(9)
    f.close()
    nbits = ord(head[8]) >> 3
    headerlength = 8 + (5 + 4 * nbits + 7) / 8 + 4

    maker = load(swfmaker3)["Maker"](base)
    taglengths = maker.calclength({0: swfvars})[1]
    # writeout ends the tag with an ActionEnd that calclength does not count
    maker.writeout(out, swfvars, headerlength, taglengths[0] + 1, None)

main(sys.argv[1:])
