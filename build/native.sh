#!/bin/bash
# Builds each C file under src/main/jni and stubs/jni into $T/native/lib<name>.so.
set -e
T=$(realpath -m ${1:-target}); mkdir -p $T/native
J=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
for c in $(ls src/main/jni/*.c stubs/jni/*.c 2>/dev/null); do
  n=$(basename $c .c)
  gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -o $T/native/lib$n.so $c -lm
done
