# Stand-in for the TargetRTS file libset/x64-gcc-12.x/libset.mk (not served by any package registry): settings of
# the library set for the g++ 12 compiler on x86-64, read by codegen/gnu_make.mk and TargetRTSSettingsUtil.
# The compiler, linker and archiver commands (CC, LD, ARCHIVE) are not set here: the stand-in compiles nothing, and
# codegen/gnu_make.mk sets them to its stand-in tools.

LIBSETCCFLAGS =
LIBSETCCEXTRA =
SHLIBCCFLAGS = -fPIC
