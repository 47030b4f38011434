#!/bin/sh
# Stand-in for the compiler, linker and archiver that the TargetRTS make include codegen/gnu_make.mk names in CC,
# LD and ARCHIVE (the product's C++ run-time library is not served by any package registry, so generated code can
# be neither compiled nor linked against it). NOTHING IS COMPILED OR LINKED. The rules of a generated Makefile call
#   stand-in-tools.sh compile <options> -o <object> <options> <source>...
#   stand-in-tools.sh link -o <executable> <options> <objects and libraries>...
#   stand-in-tools.sh archive -o <library> <objects>...
# Each mode checks that every input file named on its command line exists (exit code 1 and a message on stderr if
# not, as a real tool would fail) and then writes its output file in a plain stand-in way:
#   compile  a text "object file" naming its source;
#   archive  a text "library" naming its objects;
#   link     an "executable" that is a small shell script saying that it stands in for the application (running
#            it prints that and exits with 1).

me="TargetRTS stand-in"
mode=$1
shift
case "$mode" in
compile | link | archive) ;;
*) echo "$me: unknown mode '$mode' (compile, link or archive)" >&2; exit 2 ;;
esac

out=
inputs=
missing=0
while [ $# -gt 0 ]; do
	case "$1" in
	-o)
		out=$2
		shift
		;;
	-I | -D | -U | -L | -l | -include | -isystem | -iquote | -idirafter | -x | -MF | -MT | -MQ | -Xlinker)
		shift # an option with a separate value
		;;
	-*) ;; # any other option
	*)
		if [ ! -f "$1" ]; then
			echo "$me ($mode): $1: No such file" >&2
			missing=1
		fi
		inputs="$inputs $1"
		;;
	esac
	shift
done

if [ -z "$out" ]; then
	echo "$me ($mode): no output file (-o)" >&2
	exit 1
fi
if [ -z "$inputs" ]; then
	echo "$me ($mode): no input files" >&2
	exit 1
fi
if [ $missing -ne 0 ]; then
	exit 1
fi

case "$mode" in
compile)
	printf 'Stand-in object file written by the TargetRTS stand-in (no machine code) from:%s\n' "$inputs" >"$out"
	;;
archive)
	printf 'Stand-in library written by the TargetRTS stand-in (no machine code) from:%s\n' "$inputs" >"$out"
	;;
link)
	name=$(basename "$out")
	cat >"$out" <<SCRIPT
#!/bin/sh
# Stand-in executable written by the TargetRTS stand-in (codegen/stand-in-tools.sh) from:$inputs
echo "$name: stand-in for the application, linked by the TargetRTS stand-in from:$inputs. The stand-in has no run-time library: building the application needs the real TargetRTS." >&2
exit 1
SCRIPT
	chmod +x "$out"
	;;
esac
