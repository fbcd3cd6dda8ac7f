#!/usr/bin/env bash
# Build step (compile): builds each C stand-in in stubs/native (one shared library per file,
# lib<name>.so) with gcc and the JDK's JNI headers into target/native.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
java_home=${1:-${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}}
out=$top/target/native
mkdir -p "$out"
for src in "$top"/stubs/native/*.c; do
    [ -e "$src" ] || continue
    name=$(basename "$src" .c)
    lib=$out/lib$name.so
    if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
        gcc -shared -fPIC -O2 -I "$java_home/include" -I "$java_home/include/linux" -o "$lib" "$src"
    fi
done
