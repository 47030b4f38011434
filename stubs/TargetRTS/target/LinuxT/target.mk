# Stand-in for the TargetRTS file target/LinuxT/target.mk (not served by any package registry): settings of the
# multi-threaded Linux target, read by codegen/gnu_make.mk and TargetRTSSettingsUtil. This folder is also an
# include path of the IDE's C++ settings.

TARGETCCFLAGS = -pthread
TARGETLIBS = -pthread
