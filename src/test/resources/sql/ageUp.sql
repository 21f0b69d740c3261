update person set age = age + 1
