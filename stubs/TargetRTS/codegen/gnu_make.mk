# Stand-in for the TargetRTS make include codegen/gnu_make.mk (the product's C++ run-time library is not served
# by any package registry): a small working replacement written from this project's makefile generator
# (MakefileGeneratorART) and TargetRTSSettingsUtil.
#
# The generated Makefile sets RTS_HOME, RTS_MKHOME (RTS_HOME with escaped spaces), PLATFORM, THREADED and
# LIBRARY_SET before including this file, and then uses the macros defined here:
#   CC, CC_HEAD, CC_TAIL, INCLUDE_TAG, OBJ_EXT            compile rules
#   LD, LD_HEAD, LD_TAIL, EXEC_EXT                         executable link rule
#   ARCHIVE, AR_HEAD, LIB_PFX, LIB_EXT                     library archive rule
# No target is defined here, so the generated Makefile's first rule ('all') stays the default goal.
#
# STAND-IN RULES: this TargetRTS has no run-time library (no RT* classes to compile against, no libraries to link),
# so CC, LD and ARCHIVE do not run a real compiler, linker and archiver. They are codegen/stand-in-tools.sh, which
# checks that every source, object and library file named by a rule exists and writes the rule's target in a plain
# stand-in way: a text "object file" or "library" naming its inputs, and an "executable" that is a small script
# saying that it stands in for the application. The generated Makefile, the make run, its output and its exit code
# are real; only the compiled and linked contents are not. Building a runnable application needs the real
# TargetRTS (set 'targetRTSLocation' in the TC or the code_rt_home variable).

CONFIG = $(PLATFORM)$(THREADED).$(LIBRARY_SET)

include $(RTS_MKHOME)/libset/default.mk
include $(RTS_MKHOME)/libset/$(LIBRARY_SET)/libset.mk
include $(RTS_MKHOME)/target/$(PLATFORM)$(THREADED)/target.mk
-include $(RTS_MKHOME)/config/$(CONFIG)/config.mk

# The stand-in tools (instead of the library set's g++, g++ and ar); run through the shell, so they need no
# execute permission.
STANDIN_TOOLS = $(SHELL) $(RTS_MKHOME)/codegen/stand-in-tools.sh
CC = $(STANDIN_TOOLS) compile
LD = $(STANDIN_TOOLS) link
ARCHIVE = $(STANDIN_TOOLS) archive

# <compiler> $(CC_HEAD) $(CCFLAGS) $(INCPATHS) <file>.cpp $(CC_TAIL)  builds the rule's target $@
CC_HEAD = $(OBJECT_OPT) $(OBJOUT_TAG) $@ $(TARGETCCFLAGS) $(LIBSETCCFLAGS) $(LIBSETCCEXTRA) \
	$(INCLUDE_TAG)$(RTS_MKHOME)/include $(INCLUDE_TAG)$(RTS_MKHOME)/target/$(PLATFORM)$(THREADED)
CC_TAIL =

# <linker> $(LD_HEAD) $(LDFLAGS) <objects> <libraries> $(LD_TAIL)  builds the executable $@
LD_HEAD = $(OBJOUT_OPT) $@
LD_TAIL = $(TARGETLIBS)

# $(ARCHIVE) $(AR_HEAD) <objects>  builds the library $@
AR_HEAD = $(OBJOUT_OPT) $@
