#!/bin/bash
# Usage: public-xml.sh <out-file> <R.java>...
# Writes aapt <public> entries for every int field of the given committed R.java files (not styleable, which are
# indices; not $SKIP_TYPES), so that aapt v1 gives those resources the ids the classes were compiled with.
out="$1"; shift
mkdir -p "$(dirname "$out")"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  perl -ne 'if (/public static final class (\w+)/) { $t=$1; } elsif ($t ne "styleable" && $t ne ($ENV{SKIP_TYPES}//"") && /public static final int (\w+) = (\d+);/) { my ($n,$v)=($1,$2); $n =~ s/_/./g if $t eq "style"; printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $t, $n, $v; }' "$@" | sort -u
  echo '</resources>'
} > "$out"
