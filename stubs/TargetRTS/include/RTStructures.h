/*
 * Stand-in for the TargetRTS header RTStructures.h (the product's C++ run-time library is not served by any
 * package registry). Every generated unit header includes this file. The stand-in's make include compiles with a
 * stand-in compiler that does not read it; a real compiler (a TC 'compileCommand' other than the default $(CC))
 * reads it, and since the stand-in provides none of the run-time classes, it stops with an explanation.
 */
#error "This TargetRTS is a stand-in without the run-time library: compiling generated code needs the real TargetRTS (set 'targetRTSLocation' in the TC or the code_rt_home variable)."
