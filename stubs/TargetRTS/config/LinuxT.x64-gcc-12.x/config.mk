# Stand-in for the TargetRTS file config/LinuxT.x64-gcc-12.x/config.mk (not served by any package registry):
# settings of the target configuration LinuxT.x64-gcc-12.x beyond those of its library set and target, read by
# codegen/gnu_make.mk and TargetRTSSettingsUtil. This configuration adds none.
