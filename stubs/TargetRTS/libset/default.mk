# Stand-in for the TargetRTS file libset/default.mk (not served by any package registry): default settings of
# every library set, read by codegen/gnu_make.mk and scanned by TargetRTSSettingsUtil (plain NAME = value lines).

OBJ_EXT = .o
EXEC_EXT =
LIB_PFX = lib
LIB_EXT = .a
CPP_EXT = .cpp
DEP_EXT = .d
SHLIB_PFX = lib
SHLIB_EXT = .so

INCLUDE_TAG = -I
DEFINE_TAG = -D
DEBUG_TAG = -g
DEPEND_TAG = -MMD
OBJECT_OPT = -c
OBJOUT_TAG = -o
OBJOUT_OPT = -o
