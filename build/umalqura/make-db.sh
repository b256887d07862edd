#!/usr/bin/env bash
# Rebuilds src/main/res/raw/calendar_um_alqura.db from ICU4J's Um al-Qura data (README.md,
# "Um al-Qura table"). ICU4J is fetched here only; the app does not depend on it.
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/umalqura
mvn -q dependency:copy -Dartifact=com.ibm.icu:icu4j:79.1 -DoutputDirectory="$out"
java -cp "$out/icu4j-79.1.jar" build/umalqura/UmAlQuraTable.java > "$out/table.sql"
rm -f src/main/res/raw/calendar_um_alqura.db
python3 -c 'import sqlite3, sys; db = sqlite3.connect(sys.argv[1]); db.executescript(open(sys.argv[2]).read()); db.commit(); db.execute("VACUUM")' \
  src/main/res/raw/calendar_um_alqura.db "$out/table.sql"
