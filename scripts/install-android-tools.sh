#!/usr/bin/env bash
# Installs Debian's aapt (Android 10) and the API 29 framework-res.apk it links against, and tesseract
# with its Simplified Chinese data, which the backend stand-in runs for the door-photo OCR.
set -euo pipefail
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
[ -x /usr/bin/unzip ] || need+=(unzip)
command -v tesseract >/dev/null 2>&1 || need+=(tesseract-ocr)
tesseract --list-langs 2>/dev/null | grep -qx chi_sim || need+=(tesseract-ocr-chi-sim)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq --no-install-recommends "${need[@]}"
fi
aapt version
ls -l /usr/share/android-framework-res/framework-res.apk
tesseract --list-langs
